// Stand-in for xUtils 2 (small working replacement of the few parts the update download uses).
// The result handed to RequestCallBack.onSuccess (for a download: the saved file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
