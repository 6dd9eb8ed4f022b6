package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Links a root symptom to a symptom number, optionally narrowed by crowd and region catalog codes.
 */
public class TcmSymptomRootCorr implements Serializable {
    

    /**
     * 标识ID
     */
    @JSONField(name = "sid")
    private Long id;

    /**
     * 最终病症编号
     */
    private String rootSymptomId;

    /**
     * 症状编号
     */
    private Integer symptomNo;

    /**
     * 人群分组编号
     */
    private String crowdCatlog;

    /**
     * 地域编号
     */
    private String regionCatlog;

    /**
     * 类型
     */
    private String corrType;

    /**
     * 设置：标识ID
     * @param id 标识ID
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取：标识ID
     * @return id 标识ID
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置：最终病症编号
     * @param rootSymptomId 最终病症编号
     */
    public void setRootSymptomId(String rootSymptomId) {
        this.rootSymptomId = rootSymptomId;
    }

    /**
     * 获取：最终病症编号
     * @return root_symptom_id 最终病症编号
     */
    public String getRootSymptomId() {
        return rootSymptomId;
    }

    /**
     * 设置：症状编号
     * @param symptomNo 症状编号
     */
    public void setSymptomNo(Integer symptomNo) {
        this.symptomNo = symptomNo;
    }

    /**
     * 获取：症状编号
     * @return symptom_no 症状编号
     */
    public Integer getSymptomNo() {
        return symptomNo;
    }

    /**
     * 设置：人群分组编号
     * @param crowdCatlog 人群分组编号
     */
    public void setCrowdCatlog(String crowdCatlog) {
        this.crowdCatlog = crowdCatlog;
    }

    /**
     * 获取：人群分组编号
     * @return crowd_catlog 人群分组编号
     */
    public String getCrowdCatlog() {
        return crowdCatlog;
    }

    /**
     * 设置：地域编号
     * @param regionCatlog 地域编号
     */
    public void setRegionCatlog(String regionCatlog) {
        this.regionCatlog = regionCatlog;
    }

    /**
     * 获取：地域编号
     * @return region_catlog 地域编号
     */
    public String getRegionCatlog() {
        return regionCatlog;
    }

    /**
     * 设置：类型
     * @param corrType 类型
     */
    public void setCorrType(String corrType) {
        this.corrType = corrType;
    }

    /**
     * 获取：类型
     * @return corr_type 类型
     */
    public String getCorrType() {
        return corrType;
    }
}
