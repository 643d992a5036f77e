// Stand-in for xUtils 2 (small working replacement of the few parts the update download uses).
// The handle of a running request; cancel() stops it, after which no more callbacks come.
package com.lidroid.xutils.http;

public abstract class HttpHandler<T> {

    public abstract void cancel();
}
