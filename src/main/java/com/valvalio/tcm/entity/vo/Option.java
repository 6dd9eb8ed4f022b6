package com.valvalio.tcm.entity.vo;

/**
 * A value/text pair for pick lists: static codes (getStaticCodeList.md), regions and departments
 * from the server, or options the screens build themselves.
 */
public class Option {

    /** The code sent to the server. */
    private String value;

    /** The text shown. */
    private String text;

    /**
     * Lets the parser create an instance for the server's lists; both fields stay null until they
     * are set.
     */
    public Option() {
    }

    public Option(String value, String text) {
        this.value = value;
        this.text = text;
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
