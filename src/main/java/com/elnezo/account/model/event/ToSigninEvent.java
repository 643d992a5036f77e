package com.elnezo.account.model.event;

/**
 * Switches the main dialog to the password sign-in page.
 */
public class ToSigninEvent {
}
