package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * Per-symptom statistics for a root symptom. The probability field is kept apart from the counts;
 * for example 30 occurrences in 120 samples could be stored as 0.25.
 */
public class TcmSymptomStatistics implements Serializable {
    /**
     * 日志编号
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
     * 概率
     */
    private Double probability;

    /**
     * 总记录数
     */
    private Long totalSample;

    /**
     * 症状出现次数
     */
    private Long symptomCount;

    /**
     * 统计时间
     */
    private Date statTime;

    /**
     * 设置：日志编号
     * @param id 日志编号
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取：日志编号
     * @return id 日志编号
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
     * 设置：概率
     * @param probability 概率
     */
    public void setProbability(Double probability) {
        this.probability = probability;
    }

    /**
     * 获取：概率
     * @return probability 概率
     */
    public Double getProbability() {
        return probability;
    }

    /**
     * 设置：总记录数
     * @param totalSample 总记录数
     */
    public void setTotalSample(Long totalSample) {
        this.totalSample = totalSample;
    }

    /**
     * 获取：总记录数
     * @return total_sample 总记录数
     */
    public Long getTotalSample() {
        return totalSample;
    }

    /**
     * 设置：症状出现次数
     * @param symptomCount 症状出现次数
     */
    public void setSymptomCount(Long symptomCount) {
        this.symptomCount = symptomCount;
    }

    /**
     * 获取：症状出现次数
     * @return symptom_count 症状出现次数
     */
    public Long getSymptomCount() {
        return symptomCount;
    }

    /**
     * 设置：统计时间
     * @param statTime 统计时间
     */
    public void setStatTime(Date statTime) {
        this.statTime = statTime;
    }

    /**
     * 获取：统计时间
     * @return stat_time 统计时间
     */
    public Date getStatTime() {
        return statTime;
    }
}
