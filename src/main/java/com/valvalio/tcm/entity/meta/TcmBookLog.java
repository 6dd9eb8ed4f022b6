/*
 * Holds one booking as a plain bean: private fields with a getter and setter each and no logic
 * between them, so every value stays exactly as it was set. Nothing checks the codes or the slot
 * number, and no field is derived from another, so a reader must interpret bookType, dateSegment
 * and bookSite itself.
 */
package com.valvalio.tcm.entity.meta;

import java.util.Date;

/**
 * A booking: "bookInfo" in the /doctor/treatment/getPatientInfo.md reply, and the reply of
 * /doctor/book/getBookInfoByAuthCode.md.
 */
public class TcmBookLog {

    /**
     * Booking id, boxed so it stays null until a value is set.
     */
    private Long id;

    private String userId;

    private String doctorId;

    /**
     * The setter keeps the given Date object and the getter returns that same object, so changing
     * it afterwards changes this booking too.
     */
    private Date bookDate;

    /** Half-day slot: odd = morning, even = afternoon. */
    private Integer dateSegment;

    /** Booking type code, UserConstant.BOOK_TYPE_* ("2" and "3" are shown as auctions). */
    private String bookType;

    /** The patient's number in the day's queue. */
    private Integer reservationNo;

    /** Id of the visit site. */
    private Long bookSite;

    private String diseaseDescription;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public Date getBookDate() {
        return bookDate;
    }

    public void setBookDate(Date bookDate) {
        this.bookDate = bookDate;
    }

    /**
     * Boxed and possibly null, so check before unboxing; slot 3 gives 3 % 2 == 1, a morning slot,
     * while slot 4 gives 0, an afternoon one.
     */
    public Integer getDateSegment() {
        return dateSegment;
    }

    public void setDateSegment(Integer dateSegment) {
        this.dateSegment = dateSegment;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public Integer getReservationNo() {
        return reservationNo;
    }

    public void setReservationNo(Integer reservationNo) {
        this.reservationNo = reservationNo;
    }

    public Long getBookSite() {
        return bookSite;
    }

    public void setBookSite(Long bookSite) {
        this.bookSite = bookSite;
    }

    public String getDiseaseDescription() {
        return diseaseDescription;
    }

    public void setDiseaseDescription(String diseaseDescription) {
        this.diseaseDescription = diseaseDescription;
    }
}
