package com.zysdk.listener;

public interface ADListener {

    /** The ad's result, a JSON object. */
    void onAdBack(String result);
}
