/*
 * Stand-in for the Baidu map SDK's POI search, written for this app from its calls in
 * view/AddHospitalSelectWindow: told the results of a PoiSearch, on the main thread.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
