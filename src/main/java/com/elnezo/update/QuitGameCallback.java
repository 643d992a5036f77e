/*
 * Callbacks for quitting the game and for the sign-out result.
 */
package com.elnezo.update;

public interface QuitGameCallback {
	
	void quitGame();
	/** 退出登录结果 */
	void signOutResult(boolean success);
}
