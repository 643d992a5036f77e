/*
 * Mutable holder for one payment, filled through setters. Only the amount and the order id have
 * getters, and ZyService.pay reads just those two.
 */
package com.zysdk.service.entity;

/**
 * What the game pays for: the order, the amount and who pays.
 */
public class PayParams {

    private String userId;
    private String game;
    private String channel;
    private String zoneId;
    /**
     * Text amount that ZyService.pay parses with Float.parseFloat, so "6" becomes 6.0. It must be
     * a decimal number string; null or other text throws before any payment starts.
     */
    private String money;
    private String currency;
    private String notifyUri;
    private String roleId;
    private String roleName;
    private String ext;
    private String productName;
    private String productId;
    /**
     * Passed to the pay client as the order, then copied back into the OnPayResult JSON as
     * orderId.
     */
    private String orderId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setNotifyUri(String notifyUri) {
        this.notifyUri = notifyUri;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
