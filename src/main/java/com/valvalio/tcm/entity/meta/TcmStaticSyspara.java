package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * System parameter row; the value is kept as a String whatever its logical type, so readers must
 * parse it themselves.
 */
public class TcmStaticSyspara implements Serializable {
    /**
     * 序列号
     */
	@JSONField(name="sid")
    private Long id;

    /**
     * 参数代码
     */
    private String sysparaCode;

    /**
     * 参数名称
     */
    private String sysparaName;

    /**
     * 参数值
     */
    private String sysparaValue;

    /**
     * 参数是否修改过
     */
    private Byte ifModified;

    /**
     * 最后一次修改时间
     */
    private Date optDate;

    /**
     * 参数说明
     */
    private String desc;

    /**
     * 设置：序列号
     * @param id 序列号
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取：序列号
     * @return id 序列号
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置：参数代码
     * @param sysparaCode 参数代码
     */
    public void setSysparaCode(String sysparaCode) {
        this.sysparaCode = sysparaCode;
    }

    /**
     * 获取：参数代码
     * @return syspara_code 参数代码
     */
    public String getSysparaCode() {
        return sysparaCode;
    }

    /**
     * 设置：参数名称
     * @param sysparaName 参数名称
     */
    public void setSysparaName(String sysparaName) {
        this.sysparaName = sysparaName;
    }

    /**
     * 获取：参数名称
     * @return syspara_name 参数名称
     */
    public String getSysparaName() {
        return sysparaName;
    }

    /**
     * 设置：参数值
     * @param sysparaValue 参数值
     */
    public void setSysparaValue(String sysparaValue) {
        this.sysparaValue = sysparaValue;
    }

    /**
     * 获取：参数值
     * @return syspara_value 参数值
     */
    public String getSysparaValue() {
        return sysparaValue;
    }

    /**
     * 设置：参数是否修改过
     * @param ifModified 参数是否修改过
     */
    public void setIfModified(Byte ifModified) {
        this.ifModified = ifModified;
    }

    /**
     * 获取：参数是否修改过
     * @return if_modified 参数是否修改过
     */
    public Byte getIfModified() {
        return ifModified;
    }

    /**
     * 设置：最后一次修改时间
     * @param optDate 最后一次修改时间
     */
    public void setOptDate(Date optDate) {
        this.optDate = optDate;
    }

    /**
     * 获取：最后一次修改时间
     * @return opt_date 最后一次修改时间
     */
    public Date getOptDate() {
        return optDate;
    }

    /**
     * 设置：参数说明
     * @param desc 参数说明
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 获取：参数说明
     * @return desc 参数说明
     */
    public String getDesc() {
        return desc;
    }
}
