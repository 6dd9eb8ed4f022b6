/*
 * Serializable bean for one video entry: an id and catlogId, descriptive texts, a length, two
 * Dates, a top flag, five counters and four index keys. Every accessor just stores or returns its
 * field, with no validation, defaults or derived values. Any rule linking fields, such as
 * cancelTime with cancelOperator, has to be kept by the code that fills the bean.
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class TcmVideoList implements Serializable {
    /**
     * fastjson maps this field to the JSON key "sid"; Java code still reaches it as id.
     */
    @JSONField(name = "sid")
    private Long id;

    /**
     * A String, the same type as TcmVideoClassify.catlogId; no link between the two is checked
     * here.
     */
    private String catlogId;

    private String name;

    private String desc;

    /**
     * Integer wrapper: null means unset, and no unit or range is enforced.
     */
    private Integer length;

    private String circulars;

    private String creater;

    /**
     * The Date getters return, and the setters store, the same Date object, so mutating it later
     * also changes this bean.
     */
    private Date onSaleTime;

    private String contentPath;

    /**
     * Byte wrapper flag; it may be null, and any byte value is accepted.
     */
    private Byte topVideo;

    private String keyword;

    /**
     * The counters are Integer wrappers that start as null rather than 0, so code that increments
     * them must handle null first. Nothing here guards against overflow past Integer.MAX_VALUE.
     */
    private Integer remarkCount;

    private Integer viewCount;

    private Integer supportCount;

    private Integer rebelCount;

    private Integer shareCount;

    private Date cancelTime;

    /**
     * Set independently of cancelTime; the bean does not require both to be present together.
     */
    private String cancelOperator;
    
    /**
     * Four free String index keys, the same set that TcmVideoClassify carries.
     */
    private String indexKey1;
    private String indexKey2;
    private String indexKey3;
    private String indexKey4;
    
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCatlogId() {
        return catlogId;
    }

    public void setCatlogId(String catlogId) {
        this.catlogId = catlogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getCirculars() {
        return circulars;
    }

    public void setCirculars(String circulars) {
        this.circulars = circulars;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public Date getOnSaleTime() {
        return onSaleTime;
    }

    public void setOnSaleTime(Date onSaleTime) {
        this.onSaleTime = onSaleTime;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public Byte getTopVideo() {
        return topVideo;
    }

    public void setTopVideo(Byte topVideo) {
        this.topVideo = topVideo;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getRemarkCount() {
        return remarkCount;
    }

    public void setRemarkCount(Integer remarkCount) {
        this.remarkCount = remarkCount;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(Integer supportCount) {
        this.supportCount = supportCount;
    }

    public Integer getRebelCount() {
        return rebelCount;
    }

    public void setRebelCount(Integer rebelCount) {
        this.rebelCount = rebelCount;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public Date getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(Date cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCancelOperator() {
        return cancelOperator;
    }

    public void setCancelOperator(String cancelOperator) {
        this.cancelOperator = cancelOperator;
    }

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

	public String getIndexKey3() {
		return indexKey3;
	}

	public void setIndexKey3(String indexKey3) {
		this.indexKey3 = indexKey3;
	}

	public String getIndexKey4() {
		return indexKey4;
	}

	public void setIndexKey4(String indexKey4) {
		this.indexKey4 = indexKey4;
	}
}
