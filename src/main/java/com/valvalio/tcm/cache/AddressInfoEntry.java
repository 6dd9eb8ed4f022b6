/*
 * Holds a province, a city and a district, each as a code and a name, plus a search keyword. It is
 * a plain holder: it checks nothing, and every field stays null until it is set.
 */
package com.valvalio.tcm.cache;

/**
 * The region and keyword picked in HospitalSelectWindow, handed to AddHospitalSelectWindow to
 * search the map for a hospital to add.
 */
public class AddressInfoEntry {

    /**
     * Each level keeps its code and its display name apart; the setters do not check that the two
     * belong together.
     */
    private String provinceCode;

    private String provinceName;

    private String cityCode;

    private String cityName;

    private String districtCode;

    private String districtName;

    /**
     * Free text used for the search; it may be null or empty.
     */
    private String keyword;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
