package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A unit for herb doses (getStaticCodeList.md, all/unit_type).
 */
@Table(name = "yaopin_unit")
public class YaopinUnit extends Model {

    /** The unit code. */
    @Column
    private String value;

    /** The unit name. */
    @Column
    private String text;

    /**
     * The code, as stored. getText is the name shown to the user.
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
