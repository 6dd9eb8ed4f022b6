package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A herb category (getStaticCodeList.md, tcm_static_herbal_list/herbal_classify); Yaopin.type holds
 * its value.
 */
@Table(name = "yaopin_type")
public class YaopinType extends Model {

    /** The category code (Yaopin.type). */
    @Column
    private String value;

    /** The category name. */
    @Column
    private String text;

    /**
     * ActiveAndroid needs this no-argument constructor to build rows from a query.
     */
    public YaopinType() {
        super();
    }

    /**
     * A category built in code, such as the "本人常用" entry the herb pickers put first.
     */
    public YaopinType(String text, String value) {
        super();
        this.text = text;
        this.value = value;
    }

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
