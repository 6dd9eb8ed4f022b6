package com.valvalio.tcm.entity.vo;

/**
 * A row of a day's bookings from /doctor/book/getBookerList.md; the one opened last is kept in
 * UserCache.getBookInfo().
 */
public class BookLog {

    /**
     * Boxed, so a row without an id leaves it null rather than 0.
     */
    private Long id;

    private String userId;

    private String userName;

    /** Half-day slot: odd = morning, even = afternoon. */
    private Integer dateSegment;

    /** Booking type code, UserConstant.BOOK_TYPE_*. */
    private String bookType;

    /** Booking status code, UserConstant.BOOK_STATUS_* ("3" and "6" open the chat). */
    private String status;

    private String diseaseDescription;

    /** Address of the visit site. */
    private String siteAddress;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Example: 1 is odd, so morning; 2 is even, so afternoon. Null if absent, and unboxing null
     * for the parity test throws.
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

    /**
     * Text codes; "3".equals(status) style comparison keeps a null status from throwing. Numeric
     * comparison would not match these string codes.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDiseaseDescription() {
        return diseaseDescription;
    }

    public void setDiseaseDescription(String diseaseDescription) {
        this.diseaseDescription = diseaseDescription;
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public void setSiteAddress(String siteAddress) {
        this.siteAddress = siteAddress;
    }
}
