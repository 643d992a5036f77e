package com.elnezo.account;

import android.content.Context;

import com.elnezo.account.model.Account;

/**
 * Signs the player out on this device: removes the stored account (cookie, user id, name, token,
 * sign-in flag...) at once, so a check right after the call finds no local account. The list of
 * recently signed-in names is kept.
 */
public class SignOutController {

    /**
     * Reaches Account's protected signOut, as BaseController.AccountSignInProxy does for its
     * setters.
     */
    static class AccountSignOutProxy extends Account {
        void signOutProxy(Context ctx) {
            signOut(ctx);
        }
    }

    public void signOut(Context ctx) {
        new AccountSignOutProxy().signOutProxy(ctx);
    }
}
