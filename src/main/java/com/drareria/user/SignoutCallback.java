package com.drareria.user;

/**
 * The callback of UserClient.signOut: true when the stored account is gone.
 */
public interface SignoutCallback {

	void signOutResult(boolean success);
}
