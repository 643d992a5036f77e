/*
 * Sends a real-name authentication request through AuthenticationProxy and turns the response into
 * account updates, anti-addiction handling, a game callback code and a success flag with a
 * message. Empty data fails at once. Otherwise, when the response has a success state and code
 * 200, the callback stores the birthday, real-name status, real name and ID number on the existing
 * Account and then applies the anti-addiction rules if they are enabled in preferences. The
 * fromAuthManager flag decides who is notified: the game callback when it is false,
 * AuthenticationManager when it is true, and the caller's AuthenCallback in both cases.
 */
package com.elnezo.account.floating.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnezo.account.AuthenticationManager;
import com.elnezo.account.MainDialogFragment;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.AuthenticationCallResult;
import com.elnezo.antiaddiction.AntiAddictionTipDialog;
import com.elnezo.antiaddiction.UseStatusUtil;
import com.elnezo.http.AuthenticationProxy;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;
import com.elnezo.time.TimerReceiver;
import com.elnezo.update.GameCallback;
import com.elnezo.util.Game2345SDK;

public class AuthenticationController {

      /**
       * One proxy is shared by all calls on this controller; each call passes its own
       * HttpCallback.
       */
      private AuthenticationProxy proxy = new AuthenticationProxy();


      public void authentication(final Context context, String strData,
              final AuthenCallback mCallback, final boolean fromAuthManager) {
          // Empty input reports code 3 to the game callback and fails without a network call,
          // whatever the value of fromAuthManager.
          if (TextUtils.isEmpty(strData)) {
              GameCallback callback = Game2345SDK.getGameCallback();
              if (callback != null) {
                  callback.onAuthentication(3);
              }
              authencallback(mCallback, false, "认证失败");
              return;
          }
          HttpCallback httpCallback = new HttpCallback() {

              @Override
              public void callback(int state, ResponseCluster result) {
                  boolean isOk = false;
                  // Default message for a failed transport state or a result of another type; a
                  // typed result replaces it with the server's msg even when code is not 200.
                  String msg = "网络连接失败，请重试";
                  if (NetUtils.isSuccessResponseCode(state)
                          && result instanceof AuthenticationCallResult) {
                      AuthenticationCallResult authenResult = (AuthenticationCallResult) result;
                      if (authenResult.code == 200) {
                          // The birthday is only overwritten when it is non-empty, while status,
                          // real name and ID number are written even if empty.
                          if (!TextUtils.isEmpty(authenResult.birthday)) {
                              Account.getExistedInstance().setUserInfo(Account.INFOKEY_BIRTHDAY,
                                      authenResult.birthday, context);
                          }
                          Account.getExistedInstance().setUserInfo(Account.INFOKEY_REALNAME_STATUS,
                                  authenResult.realNameStatus + "", context);
                          Account.getExistedInstance().setUserInfo(Account.INFOKEY_REALNAME,
                                  authenResult.realName, context);
                          Account.getExistedInstance().setUserInfo(Account.INFOKEY_IDNO,
                                  authenResult.idNo, context);

                          //认证成功还需要防沉迷判断
                          if (new PreferebceManager(context).isAntiAddiction()){
                              // A userCanPlay value other than 1 starts the tip activity, but only
                              // while the static flag on MainDialogFragment is false, and then
                              // sets the flag. FLAG_ACTIVITY_NEW_TASK lets the activity start from
                              // a context that is not an activity.
                              if (authenResult.userCanPlay!=1){
                                  if (!MainDialogFragment.sIsAntiAddictionDialogShown){
                                      Intent intent = new Intent(context,AntiAddictionTipDialog.class)
                                              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                              .putExtra("extra_tip",authenResult.antiAddictionTips);
                                      context.startActivity(intent);
                                      MainDialogFragment.sIsAntiAddictionDialogShown = true;
                                  }
                              } else {
                                  // Players who are allowed to play get the delayed usage upload
                                  // task started and the timer receiver registered.
                                  UseStatusUtil.getInstance().startDelayUploadTask();
                                  TimerReceiver.getInstance().register(context);
                              }
                          }
                          if (!fromAuthManager){
                              // Status 1 maps to game code 2, statuses 2 and 5 map to 8, and any
                              // other status maps to 3. For example, realNameStatus 5 gives
                              // onAuthentication(8).
                              if (authenResult.realNameStatus == 1
                                      || authenResult.realNameStatus == 2
                                      || authenResult.realNameStatus == 5) {
                                  GameCallback callback = Game2345SDK.getGameCallback();
                                  if (callback != null) {
                                      callback.onAuthentication(authenResult.realNameStatus == 1 ? 2 : 8);
                                  }
                              } else {
                                  GameCallback callback = Game2345SDK.getGameCallback();
                                  if (callback != null) {
                                      callback.onAuthentication(3);
                                  }
                              }
                          }
                          // isOk depends only on code 200, not on the real-name status or the
                          // anti-addiction outcome.
                          isOk = true;
                      }
                      msg = authenResult.msg;
                  }
                  // AuthenticationManager gets the raw state and result for every outcome,
                  // including a failed transport.
                  if (fromAuthManager) {
                      AuthenticationManager.getInstance().onAuthenticationResponse(state, result);
                  }
                  authencallback(mCallback, isOk, msg);
              }
          };
          proxy.authentication(strData, httpCallback, context, AuthenticationCallResult.class);
      }

      public interface AuthenCallback {

          void authenCallback(boolean isOk, String msg);
      }

      /**
       * A null callback is ignored, so callers may pass null.
       */
      private void authencallback(AuthenCallback mCallback, boolean isOk, String msg) {
          if (mCallback != null) {
              mCallback.authenCallback(isOk, msg);
          }
      }
  }
