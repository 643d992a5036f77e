/*
 * Deserialises the season popup body with Gson into SeasonResponse and copies its code and
 * message, plus its SeasonData when the code is 200. A null parse result becomes code -1 with a
 * parse-failure message, and hasMore is always false.
 */
package com.elnezo.account.floating.http.pop.season;

import com.elnezo.http.BaseResponseData;
import com.google.gson.Gson;

public class SeasonCallResult extends BaseResponseData {
    public SeasonData data ;

    @Override
    public void fill(String result) throws Exception {
        SeasonResponse response = new Gson().fromJson(result,SeasonResponse.class);
        if(response!=null){
            if(response.code == 200)
                data = response.getData();
            responseCode = response.getCode();
            msg = response.getMsg();
        }else{
            responseCode = -1;
            msg = "数据解析失败";
        }
    }

    @Override
    public boolean hasMore() {
        return false;
    }

}
