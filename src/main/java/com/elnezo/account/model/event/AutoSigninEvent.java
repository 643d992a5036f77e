package com.elnezo.account.model.event;

/**
 * Result of an automatic sign-in.
 */
public class AutoSigninEvent {
    public boolean success;
}
