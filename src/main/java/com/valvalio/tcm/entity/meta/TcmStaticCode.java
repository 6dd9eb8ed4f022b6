/*
 * Describes one row of a code table that gives meaning to stored values. tableName and columnName
 * pick a database column, columnValue is a value stored in it, and nameMeans and valueMeans hold
 * the readable meanings. The class is a Serializable bean with no lookup logic, so finding the
 * meaning of a value means matching rows on table, column and value. The id is the afinal SQLite
 * primary key through @Id and the fastjson key "sid".
 */
package com.valvalio.tcm.entity.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 静态码表和静态值表
 */
public class TcmStaticCode implements Serializable
{
    /**
     * 静态码表和静态值表的编号
     */
    @JSONField(name = "sid")
    @Id
    private Long id;

    /**
     * 数据库表名
     */
    private String tableName;

    /**
     * 数据库栏位名称
     */
    private String columnName;

    /**
     * 栏位含义
     */
    private String nameMeans;

    /**
     * 数据库存储值
     */
    private String columnValue;

    /**
     * 值的含义
     */
    private String valueMeans;

    /**
     * 是否默认
     */
    private String isDefault;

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

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    public String getNameMeans()
    {
        return nameMeans;
    }

    public void setNameMeans(String nameMeans)
    {
        this.nameMeans = nameMeans;
    }

    /**
     * columnValue is a String, so stored numbers must match as text; for example, "1" and "01" do
     * not match.
     */
    public String getColumnValue()
    {
        return columnValue;
    }

    public void setColumnValue(String columnValue)
    {
        this.columnValue = columnValue;
    }

    public String getValueMeans()
    {
        return valueMeans;
    }

    public void setValueMeans(String valueMeans)
    {
        this.valueMeans = valueMeans;
    }

    /**
     * isDefault is a String, not a Boolean, and this class gives no rule for which text counts as
     * default.
     */
    public String getIsDefault()
    {
        return isDefault;
    }

    public void setIsDefault(String isDefault)
    {
        this.isDefault = isDefault;
    }

    /**
     * indexKey1 to indexKey4 are free String slots; no method here reads them.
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
