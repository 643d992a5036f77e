/*
 * Event object carrying a from value set by the sender; it defaults to 0.
 */
package com.elnezo.account.model.event;

/**
 * 去注册，设定注册的来源
 */

public class ToSignupEvent {
    public int from;
}
