/*
 * Holds one account transaction as the server returns it. type carries the code, while typeName
 * and statusName carry text that is ready to display. The class does not check that the code
 * matches its name. The amounts are boxed Doubles, so a field the response leaves out stays null.
 */
package com.valvalio.tcm.entity.meta;

import java.util.Date;

/**
 * An account transaction from /system/account/getAcctLogList.md.
 */
public class TcmAcctLog {

    /** Transaction number. */
    private String acctCode;

    /** "1" = expense, any other code = income. */
    private String type;

    /** Display name of the type ("支出" / "收入"). */
    private String typeName;

    /** Display name of the transaction status. */
    private String statusName;

    /**
     * The transaction amount; whether it counts as income or expense comes from type, not from the
     * sign of this value.
     */
    private Double amount;

    /** Balance after the transaction. */
    private Double remainAmount;

    /**
     * When the transaction took place.
     */
    private Date optDate;

    public String getAcctCode() {
        return acctCode;
    }

    public void setAcctCode(String acctCode) {
        this.acctCode = acctCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(Double remainAmount) {
        this.remainAmount = remainAmount;
    }

    public Date getOptDate() {
        return optDate;
    }

    public void setOptDate(Date optDate) {
        this.optDate = optDate;
    }
}
