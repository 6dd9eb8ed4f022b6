/*
 * Describes one hospital as a serializable bean: private fields, a getter and setter each, and no
 * logic. The same shape serves a hospital listed by the server and one built from a map search
 * result before registration; the class does not require hospitalId, so a hospital can exist
 * without one. Name, address, city, district, coordinates and the two search keys are independent
 * fields that nothing here keeps consistent.
 */
package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

/**
 * A hospital from /system/hospital/getHospitalList.md, or one built from a map search result
 * before it is registered with sampleRegister.md. Serializable because TcmRegDoctor holds one.
 */
public class TcmHospital implements Serializable {

    /**
     * Java serialization compares this version id when reading an object back, so it must stay the
     * same for a serialized TcmRegDoctor holding a hospital to be readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Server id, boxed so it stays null until a value is set.
     */
    private Long hospitalId;

    private String name;

    private String address;

    /**
     * City and district are kept as codes next to the city name; nothing ties a code to its name.
     */
    private String cityCode;

    private String cityName;

    private String districtCode;

    /** Latitude. */
    private Double axisx;

    /** Longitude. */
    private Double axisy;

    /** Upper-case search key (matched against the typed text in upper case). */
    private String indexKey1;

    /** Second upper-case search key. */
    private String indexKey2;

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    /**
     * Coordinates are boxed Doubles and stay null unless set, so unbox them only after a check.
     */
    public Double getAxisx() {
        return axisx;
    }

    public void setAxisx(Double axisx) {
        this.axisx = axisx;
    }

    public Double getAxisy() {
        return axisy;
    }

    public void setAxisy(Double axisy) {
        this.axisy = axisy;
    }

    /**
     * The keys are stored as given; this bean does not upper-case them, so whoever sets them has
     * to.
     */
    public String getIndexKey1() {
        return indexKey1;
    }

    public void setIndexKey1(String indexKey1) {
        this.indexKey1 = indexKey1;
    }

    public String getIndexKey2() {
        return indexKey2;
    }

    public void setIndexKey2(String indexKey2) {
        this.indexKey2 = indexKey2;
    }
}
