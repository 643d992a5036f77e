package com.elnezo.account.model.event;

/**
 * Switches the main dialog to the auto sign-in page.
 */
public class ToShowAutoLoginEvent {
}
