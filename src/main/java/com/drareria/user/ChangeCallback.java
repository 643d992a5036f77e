package com.drareria.user;

/**
 * The callback of UserClient.changeAccount: code 1 another player signed in, 2 nobody is signed
 * in, 3 the same player as before (user is null with code 2).
 */
public interface ChangeCallback {

	void changeResult(int code, User user);
}
