// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiDetailResult): the answer to a
// place detail search, which the app never asks for.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
