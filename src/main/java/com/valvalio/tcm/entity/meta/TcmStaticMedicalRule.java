/*
 * Holds one diagnosis and treatment rule as a Serializable bean: a catalogue, a code kept in
 * ruleCatch, a name and a description, plus four spare key strings. The class stores text only and
 * evaluates nothing, so applying a rule is left to code that reads these fields. fastjson reads
 * and writes the id as "sid".
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 静态诊疗规则表
 */
public class TcmStaticMedicalRule implements Serializable
{
    /**
     * 规则编号
     */
    @JSONField(name = "sid")
    private Long id;

    /**
     * 规则目录
     */
    private String ruleCatlog;

    /**
     * 规则编码
     */
    private String ruleCatch;

    /**
     * 规则名称
     */
    private String ruleName;

    /**
     * 规则描述
     */
    private String ruleDesc;

    /**
     * 关键字1
     */
    private String indexKey1;

    /**
     * 关键字2
     */
    private String indexKey2;

    /**
     * 关键字3
     */
    private String indexKey3;

    /**
     * 关键字4
     */
    private String indexKey4;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * ruleCatlog is a String, unlike the Long catlogId in TcmStaticDepartment and
     * TcmSnsSocialNetwork, so it cannot be compared with those ids without a conversion.
     */
    public String getRuleCatlog()
    {
        return ruleCatlog;
    }

    public void setRuleCatlog(String ruleCatlog)
    {
        this.ruleCatlog = ruleCatlog;
    }

    public String getRuleCatch()
    {
        return ruleCatch;
    }

    public void setRuleCatch(String ruleCatch)
    {
        this.ruleCatch = ruleCatch;
    }

    public String getRuleName()
    {
        return ruleName;
    }

    public void setRuleName(String ruleName)
    {
        this.ruleName = ruleName;
    }

    public String getRuleDesc()
    {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc)
    {
        this.ruleDesc = ruleDesc;
    }

    /**
     * indexKey1 to indexKey4 carry no logic in this class and can be null.
     */
    public String getIndexKey1()
    {
        return indexKey1;
    }

    public void setIndexKey1(String indexKey1)
    {
        this.indexKey1 = indexKey1;
    }

    public String getIndexKey2()
    {
        return indexKey2;
    }

    public void setIndexKey2(String indexKey2)
    {
        this.indexKey2 = indexKey2;
    }

    public String getIndexKey3()
    {
        return indexKey3;
    }

    public void setIndexKey3(String indexKey3)
    {
        this.indexKey3 = indexKey3;
    }

    public String getIndexKey4()
    {
        return indexKey4;
    }

    public void setIndexKey4(String indexKey4)
    {
        this.indexKey4 = indexKey4;
    }

}
