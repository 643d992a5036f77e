package com.elnezo.account.model.event;

/**
 * Posted after a phone number has been bound.
 */
public class BindPhoneSuccessEvent {
}
