/*
 * Fetches the current user's honor season data from the server and passes the outcome to a
 * caller-supplied HonorListener. requestHonorData builds a nested JSON body from the stored
 * sign-in cookie, the visibility flag and SDK info, and passes it through DataUtils.strCode. It
 * sends the result with HttpTransactionBuilder. The response is parsed as HonorRequestResult, and
 * the callback turns it into an onSuccess or onFail call.
 */
package com.elnezo.honor.presenter;

import android.content.Context;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.HonorRequestResult;
import com.elnezo.honor.bean.HonorDetailLevelData;
import com.elnezo.http.BaseHttpCallback;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;
import com.drareria.user.UserClient;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class HonorPresenter {


    /**
     * Receives the result of requestHonorData: onSuccess gets the parsed data payload, and onFail
     * gets either the server's message or a fixed fallback text.
     */
    public interface HonorListener {
        void onSuccess(HonorDetailLevelData honorData);

        void onFail(String msg);
    }


    public void requestHonorData(Context context, boolean isVisible, HonorListener honorListener) {
        JSONObject jsonObject = new JSONObject();
        String signCookie = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, context);

        String strCode = "";
        try {
            JSONObject request = new JSONObject();
            request.put("isVisible", isVisible);
            request.put("signCookie", signCookie);
            jsonObject.put("sdkInfo", DataUtils.getSDKInfo(new PreferebceManager(context).getGameId(), context));
            jsonObject.put("request", request);
            // The whole envelope, sdkInfo plus the nested request, is serialized and passed
            // through DataUtils.strCode, and that result is what goes out as the data parameter.
            strCode = DataUtils.strCode(jsonObject.toString());
        } catch (JSONException e) {
        }
        new HttpTransactionBuilder(context)
                .setURL(UserClient.HTTP_ZHUSHOU_2345_COM + "/go/ug/vip/season/home")
                .putParam("data", strCode)
                .putParam("platform", PhoneData.PLATFORM)
                .setParseTo(HonorRequestResult.class) // 数据解析类
                .setCallback(new BaseHttpCallback() {

                    @Override
                    public void saveHttpCookie(List<Cookie> cookie) {
                    }

                    @Override
                    public void callback(int statusCode, ResponseCluster response) {
                        if (statusCode == 200) {
                            // The builder was told to parse into HonorRequestResult, so a 200
                            // response is cast to that type; a null result is still handled below
                            // and reported through onFail.
                            HonorRequestResult honorRequestResult = (HonorRequestResult) response;
                            if (honorRequestResult != null && honorRequestResult.isOk()) {
                                honorListener.onSuccess(honorRequestResult.data);
                            } else {
                                honorListener.onFail(honorRequestResult != null ? honorRequestResult.msg : "获取数据失败");
                            }
                        } else {
                            honorListener.onFail("获取数据失败");
                        }
                    }
                }).build().execute();
    }
}
