package com.elnezo.account.model.event;

/**
 * 用QQ登录的用户，进行绑定手机号
 */

public class ToSignInByPhoneEvent {
}
