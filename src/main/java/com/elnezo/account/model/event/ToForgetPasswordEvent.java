package com.elnezo.account.model.event;

/**
 * Switches the main dialog to the forgot-password page.
 */
public class ToForgetPasswordEvent {
}
