/*
 * Describes one visit site as a bean: a text id, a default flag and an address split into
 * province, city, county and detail, each with a getter and setter and no logic. Every field is a
 * String, so the id and the flag must be compared as text.
 */
package com.valvalio.tcm.entity.vo;

/**
 * A doctor's visit site, from /doctor/setting/getDealSiteList.md, or built locally after
 * saveDealSite.md returns the new id.
 */
public class DealSite {

    /** Numeric id as text. */
    private String id;

    /** "1" = the default site (DoctorConstant.IS_DEFAULT_SITE). */
    private String defaultSite;

    /**
     * Address parts are stored separately, and this bean never joins them into one line.
     */
    private String provinceName;

    private String cityName;

    private String countyName;

    /**
     * County code kept beside the county name; nothing here checks that they agree.
     */
    private String countyCode;

    private String detailAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Test with "1".equals(getDefaultSite()): null or any other value means the site is not the
     * default.
     */
    public String getDefaultSite() {
        return defaultSite;
    }

    public void setDefaultSite(String defaultSite) {
        this.defaultSite = defaultSite;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
