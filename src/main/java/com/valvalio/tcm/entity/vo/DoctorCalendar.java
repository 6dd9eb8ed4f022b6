package com.valvalio.tcm.entity.vo;

import java.util.Date;

/**
 * A bookable visit slot of a doctor, from /user/doctor/getRegistrationList.md. The chat sends a
 * chosen slot as JSON text (message mediaType "6") and parses it back to show it.
 */
public class DoctorCalendar {

    /** The visit day. */
    private Date doctorDate;

    /** Half-day slot: odd = morning, even = afternoon. */
    private Integer dateSegment;

    /**
     * Property names are the JSON keys of a slot sent in chat. Renaming one leaves that field
     * unread when messages already sent are parsed back.
     */
    private String startTime;

    private String endTime;

    private String address;

    private Double price;

    /** Places offered. */
    private Integer availCount;

    /** Places already booked. */
    private Integer bookCount;

    public Date getDoctorDate() {
        return doctorDate;
    }

    public void setDoctorDate(Date doctorDate) {
        this.doctorDate = doctorDate;
    }

    public Integer getDateSegment() {
        return dateSegment;
    }

    public void setDateSegment(Integer dateSegment) {
        this.dateSegment = dateSegment;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Double cannot hold amounts like 0.1 exactly; round before showing.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Remaining places are availCount − bookCount, e.g. 10 − 7 = 3. Both are boxed, so check for
     * null before subtracting.
     */
    public Integer getAvailCount() {
        return availCount;
    }

    public void setAvailCount(Integer availCount) {
        this.availCount = availCount;
    }

    public Integer getBookCount() {
        return bookCount;
    }

    public void setBookCount(Integer bookCount) {
        this.bookCount = bookCount;
    }
}
