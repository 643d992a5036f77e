/*
 * Parses a coin balance response. code, msg and coinNum are read even when the code is not ok,
 * optInt gives 0 for a missing count, and malformed JSON becomes code 404.
 */
package com.elnezo.account.model;

import org.json.JSONObject;

public class CoinCallResult extends BaseRequestResult
{
    public int coinNum;

    @Override
    public void fill(String object) throws Exception
    {
        try
        {
            JSONObject jsonObject = new JSONObject(object);
            this.code = jsonObject.optInt("code");
            this.msg = jsonObject.optString("msg");

            this.coinNum = jsonObject.optInt("coinNum");
        }
        catch(Exception e)
        {
            this.code = 404;
            this.msg = "返回解析出错";
        }
    }
}
