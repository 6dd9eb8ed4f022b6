/*
 * Holds the fields of one withdrawal request. It checks nothing: card details, amount and password
 * are stored exactly as given, and any field left unset stays null.
 */
package com.valvalio.tcm.entity.meta;

/**
 * A withdrawal request, sent field by field to /system/account/drawApply.md.
 */
public class TcmAcctDrawApply {

    /** The doctor's id. */
    private String acctId;

    /**
     * The name of the bank that issued the card receiving the money.
     */
    private String bankName;

    /**
     * The card number, kept as a string.
     */
    private String cardId;

    /** Card holder's name. */
    private String cardUser;

    /**
     * Boxed, so it is null until set; there is no check on sign or scale.
     */
    private Double amount;

    /**
     * The password that confirms the withdrawal, held as a plain string.
     */
    private String passwd;

    public String getAcctId() {
        return acctId;
    }

    public void setAcctId(String acctId) {
        this.acctId = acctId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardUser() {
        return cardUser;
    }

    public void setCardUser(String cardUser) {
        this.cardUser = cardUser;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }
}
