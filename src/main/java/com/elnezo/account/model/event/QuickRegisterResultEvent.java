/*
 * Event object reporting a quick-registration outcome; success stays false unless the sender sets
 * it.
 */
package com.elnezo.account.model.event;

public class QuickRegisterResultEvent {
    public boolean success = false;
    public String account;
    public String password;
    public String uid;
    public String msg;
}
