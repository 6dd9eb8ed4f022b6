/*
 * Per-user topic statistics record: a Long id mapped to the JSON key sid, a user type and user ID,
 * and six Integer counters for opinions and topics started or replied to, plus support and rebel
 * counts. Every method is a plain getter or setter. Nothing here computes, increments or checks
 * the counts, so callers set each one whole.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TcmTopicStatistics implements Serializable {
    /**
     * fastjson writes and reads this field under the key sid rather than id.
     */
    @JSONField(name = "sid")
    private Long id;

    /**
     * 用户类型
     */
    private String userrType;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 发起立场数
     */
    private Integer startOpinionCount;

    /**
     * 回复立场数
     */
    private Integer replyOpinionCount;

    /**
     * 发起话题数
     */
    private Integer startTopicCount;

    /**
     * 回复话题数
     */
    private Integer replyTopicCount;

    /**
     * 赞同数
     */
    private Integer supportCount;

    /**
     * 反驳数
     */
    private Integer rebelCount;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setUserrType(String userrType) {
        this.userrType = userrType;
    }

    public String getUserrType() {
        return userrType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * All six counters are boxed Integers. A count that was never set reads back as null, not 0,
     * so code that adds to one must handle null first.
     */
    public void setStartOpinionCount(Integer startOpinionCount) {
        this.startOpinionCount = startOpinionCount;
    }

    public Integer getStartOpinionCount() {
        return startOpinionCount;
    }

    public void setReplyOpinionCount(Integer replyOpinionCount) {
        this.replyOpinionCount = replyOpinionCount;
    }

    public Integer getReplyOpinionCount() {
        return replyOpinionCount;
    }

    public void setStartTopicCount(Integer startTopicCount) {
        this.startTopicCount = startTopicCount;
    }

    public Integer getStartTopicCount() {
        return startTopicCount;
    }

    public void setReplyTopicCount(Integer replyTopicCount) {
        this.replyTopicCount = replyTopicCount;
    }

    public Integer getReplyTopicCount() {
        return replyTopicCount;
    }

    public void setSupportCount(Integer supportCount) {
        this.supportCount = supportCount;
    }

    public Integer getSupportCount() {
        return supportCount;
    }

    /**
     * Setting a count replaces it. No method here increments or bounds a counter, so negative or
     * overflowed values are kept as given.
     */
    public void setRebelCount(Integer rebelCount) {
        this.rebelCount = rebelCount;
    }

    public Integer getRebelCount() {
        return rebelCount;
    }
}
