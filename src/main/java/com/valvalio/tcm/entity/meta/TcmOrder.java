/*
 * Carries one payment order: who placed it, the record it refers to, its type and status codes, a
 * trade number, payment type, coupon ids and several money amounts. Type and status are plain
 * strings meant to come from the TYPE_* and STATUS_* constants, and the setters accept any string.
 * No code here relates the order, rebate, account, bank and plain amounts to one another.
 */
package com.valvalio.tcm.entity.meta;

import java.util.Date;

public class TcmOrder {
    /**
     * Order type codes are the strings "1" to "8"; compare them with equals, because == only
     * matches the same String instance.
     */
    public final static String TYPE_CONSULT = "1";
    public final static String TYPE_TREATMENT = "2";
    public final static String TYPE_RECHARGE = "3";
    public final static String TYPE_AUCTION_BAIL_COMMON = "4";
    public final static String TYPE_AUCTION_BAIL_TIME = "5";
    public final static String TYPE_AUCTION_BALANCE_COMMON = "6";
    public final static String TYPE_AUCTION_BALANCE_TIME = "7";
    public final static String TYPE_DRAW = "8";

    /**
     * Status codes are likewise the strings "1" to "7", and setStatus accepts any value without
     * checking the move from one status to another.
     */
    public final static String STATUS_UNPAY = "1";// 未付款
    public final static String STATUS_PREAUTHORIZED = "2";// 预授权
    public final static String STATUS_PAY = "3";// 支付完成
    public final static String STATUS_BACK = "4";// 退款
    public final static String STATUS_BACK_PART = "5";// 部分退款
    public final static String STATUS_OVERTIME = "6";// 超时
    public final static String STATUS_REFUND_PROCESS = "7";// 退款中

    private String userId;
    private Long orderId;
    private Long referId;// 咨询单或者竞拍单
    private String orderType;// 订单类型，取值见TYPE_*常量
    private String tradeNo;
    private Date orderTime;
    /**
     * The amounts are primitive doubles, so each starts at 0.0 and is never null.
     */
    private double orderAmount;
    private double rebateAmount;
    private double acctAmount;
    private double bankAmount;
    private double amount;
    private String status;
    private String payType;
    private String lastOptTime;
    private String[] couponIds;
    private String reserve;
    
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getOrderType() {
        return orderType;
    }
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
    public Long getReferId() {
        return referId;
    }
    public void setReferId(Long referId) {
        this.referId = referId;
    }
    /**
     * The getter boxes the double into a Double and the setter unboxes its argument, so
     * setAmount(null) throws NullPointerException; the same holds for every amount accessor here.
     */
    public Double getAmount() {
        return amount;
    }
    public void setAmount(Double amount) {
        this.amount = amount;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public Date getOrderTime() {
        return orderTime;
    }
    public void setOrderTime(Date orderTime) {
        this.orderTime = orderTime;
    }
    public String getPayType() {
        return payType;
    }
    public void setPayType(String payType) {
        this.payType = payType;
    }
    public String getLastOptTime() {
        return lastOptTime;
    }
    public void setLastOptTime(String lastOptTime) {
        this.lastOptTime = lastOptTime;
    }
    public String getReserve() {
        return reserve;
    }
    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
    public Double getOrderAmount() {
        return orderAmount;
    }
    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }
    public Double getRebateAmount() {
        return rebateAmount;
    }
    public void setRebateAmount(Double rebateAmount) {
        this.rebateAmount = rebateAmount;
    }
    public Long getOrderId() {
        return orderId;
    }
    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }
    public Double getAcctAmount() {
        return acctAmount;
    }
    public void setAcctAmount(Double acctAmount) {
        this.acctAmount = acctAmount;
    }
    public Double getBankAmount() {
        return bankAmount;
    }
    public void setBankAmount(Double bankAmount) {
        this.bankAmount = bankAmount;
    }
    public String[] getCouponIds() {
        return couponIds;
    }
    /**
     * The caller's array is stored as given and getCouponIds returns that same array, so later
     * changes to it show in this order.
     */
    public void setCouponIds(String[] couponIds) {
        this.couponIds = couponIds;
    }
    public String getTradeNo() {
        return tradeNo;
    }
    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
    
}
