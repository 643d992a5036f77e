// Stand-in for the Shengpay payment SDK: lets the code run; no real payment service is reached.
package com.shengpay.smc.sdk.common.enums;

public enum Stage {
    PROD
}
