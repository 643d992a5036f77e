package com.elnezo.account.model.event;

/**
 * Result of a registration attempt.
 */
public class RegisterResultEvent {
    public boolean success;
}
