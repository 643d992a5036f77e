// Stand-in for xUtils 2 (small working replacement of the few parts the update download uses).
// The error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
