/*
 * Pairs a record's date and text with its list of image and voice attachments, as a bean with no
 * logic between the fields.
 */
package com.valvalio.tcm.entity.meta;

import java.util.List;

/**
 * A medical record of a patient, from /doctor/patient/getUserMedicalRecord.md.
 */
public class TcmMedicalRecord {

    /** Shown as sent. */
    private String recordDate;

    private String content;

    /**
     * Null unless set; the getter returns this same list, so edits through it change the record.
     */
    private List<TcmMedicalRecordAttachment> attachment;

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<TcmMedicalRecordAttachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<TcmMedicalRecordAttachment> attachment) {
        this.attachment = attachment;
    }
}
