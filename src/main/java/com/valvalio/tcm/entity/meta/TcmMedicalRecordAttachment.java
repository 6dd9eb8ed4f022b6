package com.valvalio.tcm.entity.meta;

/**
 * An image or voice file attached to a TcmMedicalRecord.
 */
public class TcmMedicalRecordAttachment {

    /** "2" = image, "4" = audio. */
    private String mediaType;

    /** File path relative to the server's base URL. */
    private String content;

    /** Audio length in seconds. */
    private String attr;

    /**
     * Text codes: use "2".equals(mediaType), and note a code that is neither "2" nor "4" fits
     * neither case.
     */
    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Seconds as text; parse before arithmetic, and expect parsing to throw on null or non-digits.
     */
    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }
}
