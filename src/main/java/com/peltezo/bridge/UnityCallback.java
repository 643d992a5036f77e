package com.peltezo.bridge;

import com.unity3d.player.UnityPlayer;

/**
 * Sends each result to the game object's method in Unity.
 */
public class UnityCallback {

    private final String gameObject;
    private final String method;

    public UnityCallback(String gameObject, String method) {
        this.gameObject = gameObject;
        this.method = method;
    }

    public void onCallback(String json) {
        UnityPlayer.UnitySendMessage(gameObject, method, json);
    }
}
