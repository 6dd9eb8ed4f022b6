/*
 * Stand-in for the Baidu map SDK, written for this app from its calls in
 * view/AddHospitalSelectWindow: a city suggested when the searched city has no match.
 */
package com.baidu.mapapi.search.core;

public class CityInfo {

    public String city;
}
