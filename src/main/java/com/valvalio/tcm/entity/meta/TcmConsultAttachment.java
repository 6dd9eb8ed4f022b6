package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

/**
 * An image a patient attached to a consultation (TcmConsult.attachs). Serializable because
 * TcmConsult is.
 */
public class TcmConsultAttachment implements Serializable {

    /**
     * Declared rather than computed, so the stream id stays the same when fields are added.
     */
    private static final long serialVersionUID = 1L;

    /** Image path relative to the server's base URL. */
    private String photoName;

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }
}
