/*
 * Two-method callback telling whether the user agreed or disagreed.
 */
package com.elnezo.account;

public interface PrivacyCallBack {

    void onAgree();

    void onDisagree();
}
