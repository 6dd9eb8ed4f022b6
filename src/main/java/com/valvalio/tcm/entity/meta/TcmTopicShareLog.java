package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * Record of one topic share, linked to a topic by topicId and to the sharing user by shareUserId.
 */
public class TcmTopicShareLog implements Serializable {
    /**
     * 标识编号
     */
    @JSONField(name = "sid")
    private Long id;

    /**
     * 话题列表ID
     */
    private Long topicId;

    /**
     * 分享用户ID
     */
    private String shareUserId;

    /**
     * 分享渠道
     */
    private String shareChannel;

    /**
     * 分享备注
     */
    private String shareRemarks;

    /**
     * 分享附加信息
     */
    private String shareAddtion;

    /**
     * 分享时间
     */
    private Date shareTime;

    /**
     * 设置：标识编号
     * @param id 标识编号
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取：标识编号
     * @return id 标识编号
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置：话题列表ID
     * @param topicId 话题列表ID
     */
    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    /**
     * 获取：话题列表ID
     * @return topic_id 话题列表ID
     */
    public Long getTopicId() {
        return topicId;
    }

    /**
     * 设置：分享用户ID
     * @param shareUserId 分享用户ID
     */
    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    /**
     * 获取：分享用户ID
     * @return share_user_id 分享用户ID
     */
    public String getShareUserId() {
        return shareUserId;
    }

    /**
     * 设置：分享渠道
     * @param shareChannel 分享渠道
     */
    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }

    /**
     * 获取：分享渠道
     * @return share_channel 分享渠道
     */
    public String getShareChannel() {
        return shareChannel;
    }

    /**
     * 设置：分享备注
     * @param shareRemarks 分享备注
     */
    public void setShareRemarks(String shareRemarks) {
        this.shareRemarks = shareRemarks;
    }

    /**
     * 获取：分享备注
     * @return share_remarks 分享备注
     */
    public String getShareRemarks() {
        return shareRemarks;
    }

    /**
     * 设置：分享附加信息
     * @param shareAddtion 分享附加信息
     */
    public void setShareAddtion(String shareAddtion) {
        this.shareAddtion = shareAddtion;
    }

    /**
     * 获取：分享附加信息
     * @return share_addtion 分享附加信息
     */
    public String getShareAddtion() {
        return shareAddtion;
    }

    /**
     * 设置：分享时间
     * @param shareTime 分享时间
     */
    public void setShareTime(Date shareTime) {
        this.shareTime = shareTime;
    }

    /**
     * 获取：分享时间
     * @return share_time 分享时间
     */
    public Date getShareTime() {
        return shareTime;
    }
}
