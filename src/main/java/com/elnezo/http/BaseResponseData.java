package com.elnezo.http;

/**
 * A result that reads the server's own code into responseCode.
 */
public abstract class BaseResponseData extends ResponseCluster {

    public int responseCode;

    public String msg;
}
