package com.drareria.pay;

/**
 * The game's pay result: isSuccess true with "1" when paid; otherwise false with "2" (failed or
 * cancelled), "3" (empty gameId or order) or "4" (money not above 0).
 */
public interface PayCallback {
	void payResult(boolean isSuccess, String info);
}
