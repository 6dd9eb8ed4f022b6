/*
 * Plain holder pairing a booking date with a count; UserCache.setBookNums reads both values to
 * fill its per-day lookup.
 */
package com.valvalio.tcm.cache;

import java.util.Date;

/**
 * Description: 几月几日的预约是几个
 */
public class BookNum {
    private Date bookDate;
    private int num;

    public Date getBookDate() {
        return bookDate;
    }

    public void setBookDate(Date bookDate) {
        this.bookDate = bookDate;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
