/*
 * Stand-in for the Baidu map SDK's search results, written for this app from its calls in
 * view/AddHospitalSelectWindow: the outcome every search result carries.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    /** How a search ended. */
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    public ERRORNO error;
}
