package com.elnezo.account.model.event;

/**
 * Asks the sign-in pages to close.
 */
public class CloseEvent {
}
