package com.elnezo.account.model.event;

/**
 * Posted when the main dialog is closed.
 */
public class MainDialogCloseEvent {
}
