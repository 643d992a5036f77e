/*
 * Event object carrying which sign-in tab to open; tab stays -1 until the sender sets it.
 */
package com.elnezo.account.model.event;

/**
 * 控制登陆界面登陆切换的打开
 */

public class ChangeSignInTabEvent {

    public int tab = -1;
}
