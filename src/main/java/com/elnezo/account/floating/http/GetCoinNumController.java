/*
 * Fetches the user's coin balance. getCoinNum encodes the game's SDK info into a data string,
 * sends it with the sign-in cookie through SigninProxy, and reports success, message and coin
 * count through GetResultCallback. If the data string cannot be built, it reports failure with
 * zero coins and sends no request.
 */
package com.elnezo.account.floating.http;

import android.content.Context;
import android.text.TextUtils;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.CoinCallResult;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.http.SigninProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCoinNumController {

      public interface GetResultCallback{
          void getResult(boolean isOk,String msg,int num);
      }

     
      public void getCoinNum(final Context mContext, final GetResultCallback mCallback) {
          // The authorization is the sign-in cookie and travels with the request.
          String authorization = Account.getExistedInstance().getUserInfo(Account.INFOKEY_SIGNINCOOKIE, mContext);
          SigninProxy signinProxy =new SigninProxy();

          String data = null;
          try {

              JSONObject jsonObject = new JSONObject();
              PreferebceManager preferebceManager = new PreferebceManager(mContext);
              jsonObject.put("sdkInfo", DataUtils.getSDKInfo(preferebceManager.getGameId(),
                      mContext));



              // Only a JSONException is caught here; data then stays null, and the empty check
              // below turns that into a failure result.
              data = DataUtils.strCode(jsonObject.toString());
          } catch (JSONException e) {
              e.printStackTrace();
          }
          if (TextUtils.isEmpty(data)){
              getCallBack(mCallback,false,"获取失败",0);
              return;
          }
          HttpCallback httpCallback = new HttpCallback() {
              @Override
              public void callback(int state, ResponseCluster response) {
                  boolean isOk = false;
                  // coin stays 0 unless a success transport state delivers a result; the balance
                  // and message are then taken from the result even when isOk() is false.
                  int coin = 0;
                  String msg = "网络连接失败，请重试";
                  if (NetUtils.isSuccessResponseCode(state)) {
                      CoinCallResult coinCallResult = (CoinCallResult) response;
                      if (coinCallResult != null
                              && coinCallResult.isOk()) {
                          isOk = true;
                      }
                      msg =coinCallResult.msg ;
                      coin = coinCallResult.coinNum;
                  }
                  getCallBack(mCallback,isOk,msg,coin);
              }
          };
          signinProxy.getCoinNum(data,authorization, httpCallback, mContext, CoinCallResult.class);
      }

      /**
       * A null callback is ignored, so callers may pass null.
       */
      private void getCallBack(GetResultCallback mCallback, boolean isOk,String msg , int num){
          if (mCallback!=null){
              mCallback.getResult(isOk,msg,num);
          }
      }
  }
