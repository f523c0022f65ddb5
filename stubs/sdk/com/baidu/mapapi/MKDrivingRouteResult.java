// Stand-in for the Baidu map SDK's MKDrivingRouteResult: a search result type MKSearchListener names (no such search runs here).
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
