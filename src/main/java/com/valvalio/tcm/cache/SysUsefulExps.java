/*
 * An ActiveAndroid row in sys_useful_exps whose only column holds one reply phrase; the row id and
 * saving come from Model.
 */
package com.valvalio.tcm.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A useful phrase for replies (getStaticCodeList.md, tcm_c_consult/message).
 */
@Table(name = "sys_useful_exps")
public class SysUsefulExps extends Model {

    /** The phrase. */
    @Column
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
