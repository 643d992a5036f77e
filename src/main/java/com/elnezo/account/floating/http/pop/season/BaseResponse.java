package com.elnezo.account.floating.http.pop.season;

/**
 * A server response read by Gson: code, msg and its data.
 */
public class BaseResponse<T> {

    public int code;

    public String msg;

    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
