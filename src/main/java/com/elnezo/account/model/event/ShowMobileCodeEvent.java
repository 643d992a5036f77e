/*
 * Event carrying a mobile number, a code and whether the number is registered, all fixed by its
 * one constructor.
 */
package com.elnezo.account.model.event;

/**
 * 显示 用手机号登陆注册页面
 */

public class ShowMobileCodeEvent {
    public String mobile;
    public String code;
    public boolean hasRegister;

    public ShowMobileCodeEvent(String mobile, String code, boolean hasRegister) {
        this.mobile = mobile;
        this.code = code;
        this.hasRegister = hasRegister;
    }
}
