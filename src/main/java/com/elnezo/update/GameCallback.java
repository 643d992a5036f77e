package com.elnezo.update;

/**
 * 游戏回调接口
 */
public interface GameCallback {
	/**
	 * 认证结果回调
	 * @param resultCode 结果码
	 */
	void onAuthentication(int resultCode);
}
