package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An illness a doctor can name as a skill (/system/static/getIllnessList.md), filed under a
 * DiseaseType through catlogId.
 */
@Table(name = "disease")
public class Disease extends Model {

    /** The illness id, sent in skilledIllness. */
    @Column
    private String value;

    /** The illness name. */
    @Column
    private String text;

    /** Value of its DiseaseType. */
    @Column
    private String catlogId;

    /**
     * The server's illness id, separate from the ActiveAndroid row id from getId().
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

    /**
     * Matches DiseaseType.value, not that row's getId().
     */
    public String getCatlogId() {
        return catlogId;
    }

    public void setCatlogId(String catlogId) {
        this.catlogId = catlogId;
    }
}
