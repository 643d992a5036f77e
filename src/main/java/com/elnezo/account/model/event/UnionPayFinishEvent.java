package com.elnezo.account.model.event;

/**
 * End of a UnionPay payment.
 */
public class UnionPayFinishEvent {
    /**
     * 0 cancelled, 1 success, 2 failed.
     */
    public int result;
}
