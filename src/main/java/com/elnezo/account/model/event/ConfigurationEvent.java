package com.elnezo.account.model.event;

/**
 * Posted when the main dialog's configuration changes.
 */
public class ConfigurationEvent {
    /**
     * New orientation, one of the Configuration.ORIENTATION_* values.
     */
    public int orientation;
}
