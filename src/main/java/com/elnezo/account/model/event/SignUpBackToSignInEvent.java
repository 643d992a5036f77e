package com.elnezo.account.model.event;

/**
 * 注册或重置密码页面返回或关闭，跳到旧版的登录页面
 */

public class SignUpBackToSignInEvent {
}
