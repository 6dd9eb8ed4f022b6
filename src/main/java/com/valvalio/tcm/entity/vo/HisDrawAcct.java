package com.valvalio.tcm.entity.vo;

/**
 * A bank card used for earlier withdrawals, from /system/account/getHisDrawAcct.md.
 */
public class HisDrawAcct {

    /**
     * The bank's name as the server sends it; nothing in this class checks or formats any of the
     * three fields.
     */
    private String bankName;

    /** Card number; the list shows its last four characters. */
    private String cardId;

    /** Card holder's name. */
    private String cardUser;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Returns the full card number; cutting it to the last four characters is left to the list
     * that shows it.
     */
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
}
