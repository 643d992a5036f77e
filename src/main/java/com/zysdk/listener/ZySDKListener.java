package com.zysdk.listener;

import org.json.JSONObject;

/**
 * Receives every result of the SDK layer: its name (OnInitResult, OnLoginResult, …) and data.
 */
public interface ZySDKListener {

    void onResult(String name, JSONObject data);
}
