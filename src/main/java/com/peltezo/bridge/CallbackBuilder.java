/*
 * Builds the single JSON message text that carries a named SDK result together with its data.
 */
package com.peltezo.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackBuilder {

    /** {"callback": name, "data": data} */
    public static String build(String callbackName, JSONObject data) throws JSONException {
        return new JSONObject().put("callback", callbackName).put("data", data).toString();
    }
}
