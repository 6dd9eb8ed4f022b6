/*
 * Stand-in for the Baidu map SDK's POI search, written for this app from its calls in
 * view/AddHospitalSelectWindow: the result of a city search.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found (with NO_ERROR), or the other cities that have matches (with
 * AMBIGUOUS_KEYWORD). Neither list is null.
 */
public class PoiResult extends SearchResult {

    List<PoiInfo> allPoi = new ArrayList<PoiInfo>();
    List<CityInfo> suggestCityList = new ArrayList<CityInfo>();

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public List<CityInfo> getSuggestCityList() {
        return suggestCityList;
    }
}
