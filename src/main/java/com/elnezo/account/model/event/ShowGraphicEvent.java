/*
 * Event asking for the graphic captcha dialog for a mobile number.
 */
package com.elnezo.account.model.event;

/**
 * 显示 图形验证码对话框的事件
 */

public class ShowGraphicEvent {
    public String mobile;
    public int from;

    /**
     * from defaults to 0 when the caller gives only the number.
     */
    public ShowGraphicEvent(String mobile) {
        this.mobile = mobile;
        this.from = 0;
    }

    public ShowGraphicEvent(String mobile, int from) {
        this.mobile = mobile;
        this.from = from;
    }
}
