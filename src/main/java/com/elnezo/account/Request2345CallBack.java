/*
 * Callback that reports whether a request succeeded, with a message.
 */
package com.elnezo.account;

public interface Request2345CallBack {

    void callback(boolean success, String msg);
}
