package com.elnezo.account.model;

import android.content.Context;

/**
 * Read access to the locally stored account fields.
 */
public interface AccountInter {

    /**
     * The stored value for an Account.INFOKEY_* slot.
     */
    String getUserInfo(int infoKey, Context ctx);
}
