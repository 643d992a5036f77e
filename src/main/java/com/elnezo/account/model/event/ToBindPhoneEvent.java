package com.elnezo.account.model.event;

/**
 * Switches the main dialog to the bind-phone page.
 */
public class ToBindPhoneEvent {
}
