package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An illness catalog (/system/static/getIllnessCatalogList.md) grouping Disease rows.
 */
@Table(name = "disease_type")
public class DiseaseType extends Model {

    /** The catalog id (Disease.catlogId). */
    @Column
    private String value;

    /** The catalog name. */
    @Column
    private String text;

    /**
     * The catalog id Disease rows point to through catlogId. It is not the ActiveAndroid row id.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
