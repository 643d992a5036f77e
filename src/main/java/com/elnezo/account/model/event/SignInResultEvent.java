package com.elnezo.account.model.event;

/**
 * Result of a sign-in attempt.
 */
public class SignInResultEvent {
    public boolean success;
}
