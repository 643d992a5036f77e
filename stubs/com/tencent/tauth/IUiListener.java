// Stand-in for the QQ sign-in SDK: lets the code run; no real sign-in service is reached.
package com.tencent.tauth;

/** Receives the answer of {@link Tencent#login}. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
