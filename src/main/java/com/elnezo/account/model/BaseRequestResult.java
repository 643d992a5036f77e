package com.elnezo.account.model;

/**
 * A result whose request succeeded when the server's code is 200.
 */
public abstract class BaseRequestResult extends AccountBaseCallResult {

    public boolean isOk() {
        return code == 200;
    }
}
