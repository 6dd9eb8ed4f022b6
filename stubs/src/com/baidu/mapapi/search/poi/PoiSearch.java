/*
 * Stand-in for the Baidu map SDK's POI search, written for this app from its calls in
 * view/AddHospitalSelectWindow. There is no map service: searchInCity answers from places.json
 * beside this class (its "places": a handful of made-up hospitals, each with name, address, city,
 * latitude and longitude), read from the classpath, and delivers the result to the listener on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the places file by city and keyword:
 * <ul>
 * <li>a place matches the keyword when the keyword's characters (spaces ignored) appear in the
 * same order in its address followed by its name, so a keyword made of a district, a few words and
 * "医院" finds the hospitals of that district whose names hold those words;</li>
 * <li>the city matches when it equals the place's city, a trailing "市" ignored on both;</li>
 * <li>NO_ERROR with the matches of that city (at most pageCapacity of them); when that city has
 * none but other cities do, AMBIGUOUS_KEYWORD with those cities as suggestions; otherwise
 * RESULT_NOT_FOUND.</li>
 * </ul>
 */
public class PoiSearch {

    private static final String PLACES_FILE = "places.json";
    private static JSONArray places;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {}

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a city search; its result reaches the listener later, on the main thread. Returns
     * false, and searches nothing, once destroyed or when the city or keyword is missing.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.city == null || option.keyword == null) {
            return false;
        }
        final PoiResult result = search(option.city, option.keyword, option.pageCapacity);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener current = listener;
                if (!destroyed && current != null) {
                    current.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener; results not yet delivered are not delivered. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static PoiResult search(String city, String keyword, int pageCapacity) {
        String wantedCity = cityKey(city);
        List<String> otherCities = new ArrayList<String>();
        PoiResult result = new PoiResult();
        JSONArray all = loadPlaces();
        for (int i = 0; i < all.size(); i++) {
            JSONObject place = all.getJSONObject(i);
            String placeCity = place.getString("city");
            if (!matches(keyword, place.getString("address") + place.getString("name"))) {
                continue;
            }
            if (wantedCity.length() > 0 && wantedCity.equals(cityKey(placeCity))) {
                if (result.allPoi.size() < pageCapacity) {
                    PoiInfo info = new PoiInfo();
                    info.name = place.getString("name");
                    info.address = place.getString("address");
                    info.location = new LatLng(place.getDoubleValue("latitude"),
                            place.getDoubleValue("longitude"));
                    result.allPoi.add(info);
                }
            } else if (!otherCities.contains(placeCity)) {
                otherCities.add(placeCity);
            }
        }
        if (!result.allPoi.isEmpty()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
        } else if (!otherCities.isEmpty()) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            for (String name : otherCities) {
                CityInfo info = new CityInfo();
                info.city = name;
                result.suggestCityList.add(info);
            }
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return result;
    }

    /** True when the keyword's characters, spaces skipped, appear in this order in text. */
    private static boolean matches(String keyword, String text) {
        int from = 0;
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            int at = text.indexOf(c, from);
            if (at < 0) {
                return false;
            }
            from = at + 1;
        }
        return true;
    }

    /** The city name trimmed, without a trailing "市". */
    private static String cityKey(String city) {
        String key = city == null ? "" : city.trim();
        if (key.endsWith("市")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    private static synchronized JSONArray loadPlaces() {
        if (places == null) {
            InputStream in = PoiSearch.class.getResourceAsStream(PLACES_FILE);
            if (in == null) {
                throw new IllegalStateException(PLACES_FILE + " is not on the classpath");
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                places = JSON.parseObject(bytes.toString("UTF-8")).getJSONArray("places");
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + PLACES_FILE, e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return places;
    }
}
