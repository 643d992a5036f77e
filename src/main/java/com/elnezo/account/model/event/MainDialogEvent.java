package com.elnezo.account.model.event;

/**
 * Posted when a sign-in step ends, so the main dialog shows its content again instead of the progress view.
 */
public class MainDialogEvent {
    public boolean success;
}
