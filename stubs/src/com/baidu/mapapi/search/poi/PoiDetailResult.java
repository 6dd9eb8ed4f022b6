/*
 * Stand-in for the Baidu map SDK's POI search, written for this app from its calls in
 * view/AddHospitalSelectWindow: the result of a place-detail search. The app starts no detail
 * search, so the stand-in never delivers one.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
