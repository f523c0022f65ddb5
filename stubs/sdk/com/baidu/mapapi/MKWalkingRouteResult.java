// Stand-in for the Baidu map SDK's MKWalkingRouteResult: a search result type MKSearchListener names (no such search runs here).
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
