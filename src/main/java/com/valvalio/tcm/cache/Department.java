package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A department: the static department codes (getStaticCodeList.md, tcm_reg_doctor/department)
 * and the list of a hospital (/system/static/getDepartmentList.md).
 */
@Table(name = "departments")
public class Department extends Model {

    /** The department id; "0" for a department typed in by the doctor. */
    @Column
    private String value;

    /** The department name. */
    @Column
    private String text;

    /**
     * This is the server's department id, not the ActiveAndroid row id from getId(). Compare it
     * with "0" using equals.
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
