/*
 * Static, app-wide region lookup tables. provinceIds and provinceNames start null, while the four
 * maps start empty; every field is public and mutable, so any caller can fill or replace them.
 */
package com.valvalio.tcm.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionCache {
    public static List<String> provinceIds;
    public static List<String> provinceNames;
    public static Map<String, List<String>> cityIds = new HashMap<String, List<String>>();
    public static Map<String, List<String>> cityNames = new HashMap<String, List<String>>();
    public static Map<String, List<String>> countyNames = new HashMap<String, List<String>>();
    public static Map<String, List<String>> countyIds = new HashMap<String, List<String>>();
}
