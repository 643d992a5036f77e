package com.elnezo.account.model.event;

/**
 * 进入密码QQ登陆分支
 */

public class ToSignInByQQEvent {
}
