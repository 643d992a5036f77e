package com.elnezo.account.model;

import com.elnezo.http.ResponseCluster;

/**
 * A result with the server's code and message.
 */
public abstract class AccountBaseCallResult extends ResponseCluster {

    public int code;

    public String msg;
}
