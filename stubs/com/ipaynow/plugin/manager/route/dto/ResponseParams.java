// Stand-in for the Ipaynow payment SDK: lets the code run; no real payment service is reached.
// The pay result handed to ReceivePayResult.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
