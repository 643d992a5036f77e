package com.elnezo.account.model.event;

/**
 * Posted after a successful charge.
 */
public class ChargeSuccessEvent {
}
