/*
 * Forwards each SDK result to the game. onResult wraps the name and data with CallbackBuilder,
 * logs the text, and hands it to the UnityCallback given at construction.
 */
package com.peltezo.bridge;

import com.zysdk.chal_peltezo.utils.ZYLogUtils;
import com.zysdk.listener.ZySDKListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each SDK result into the JSON message the game's router reads.
 */
public class SDKCallback implements ZySDKListener {

    private final UnityCallback unityCallback;

    public SDKCallback(UnityCallback unityCallback) {
        this.unityCallback = unityCallback;
    }

    @Override
    public void onResult(String name, JSONObject data) {
        try {
            String json = CallbackBuilder.build(name, data);
            ZYLogUtils.i("sdk callback: " + json);
            unityCallback.onCallback(json);
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so that result is never passed on to the game.
            throw new RuntimeException(e);
        }
    }
}
