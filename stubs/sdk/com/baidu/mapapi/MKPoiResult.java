// Stand-in for the Baidu map SDK's MKPoiResult: a search result type MKSearchListener names (no such search runs here).
package com.baidu.mapapi;

public class MKPoiResult {
}
