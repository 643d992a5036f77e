package com.drareria.user;

/**
 * The game's callback for UserClient.signIn: whether a player is signed in when the sign-in
 * screen closes, and that player (null when not signed in).
 */
public interface SigninCallback {

	void signInResult(boolean isSignIn, User user);
}
