package com.elnezo.update;

/**
 * Posted on the EventBus when the connectivity changes.
 */
public class NetworkConnEvent {

    public boolean isConnected;

    public NetworkConnEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
