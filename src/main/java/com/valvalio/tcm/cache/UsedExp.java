/*
 * Serializable bean that pairs a table name and a column name with a column value, together with
 * nameMeans and valueMeans text, a default flag and four index keys. The id field carries afinal's
 * @Id with autoIncrement, so afinal's SQLite layer treats it as the generated primary key. The
 * other fields are plain properties with getters and setters.
 */
package com.valvalio.tcm.cache;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class UsedExp implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    @Id(autoIncrement = true)
    private Long id;

    private String tableName;
    private String columnName;
    private String nameMeans;
    private String columnValue;
    private String valueMeans;
    /**
     * Boxed Byte, so it can be null when no default flag has been set, which a primitive byte
     * could not represent.
     */
    private Byte isDefault;
    private String indexKey1;
    private String indexKey2;
    private String indexKey3;
    private String indexKey4;
    /**
     * Null until a caller sets it or the persistence layer fills it.
     */
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    public String getColumnName() {
        return columnName;
    }
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
    public String getNameMeans() {
        return nameMeans;
    }
    public void setNameMeans(String nameMeans) {
        this.nameMeans = nameMeans;
    }
    public String getColumnValue() {
        return columnValue;
    }
    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }
    public String getValueMeans() {
        return valueMeans;
    }
    public void setValueMeans(String valueMeans) {
        this.valueMeans = valueMeans;
    }

    public Byte getIsDefault() {
        return isDefault;
    }
    public void setIsDefault(Byte isDefault) {
        this.isDefault = isDefault;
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
