/*
 * Checks the server for a forced update and opens UpdateDialogActivity when the returned version
 * is higher than the game's. update builds an encoded request and checkUpdate posts it, parsing
 * the reply into UpdateCallResult. The callback then reports the outcome to the NeedUpdate
 * listener, and deletes both download directories when the reply carries no update info.
 * updateSZGame sends a similar request with the user id through NewUpdateController and follows
 * the deep link or download link in the reply. The most recent context is kept in a static field
 * and used to start the dialog.
 */
package com.elnezo.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnezo.account.floating.http.update.NewUpdateBean;
import com.elnezo.account.floating.http.update.NewUpdateController;
import com.elnezo.account.model.Account;
import com.elnezo.http.Constants;
import com.elnezo.http.DataUtils;
import com.elnezo.http.HttpCallback;
import com.elnezo.http.HttpTransactionBuilder;
import com.elnezo.http.NetUtils;
import com.elnezo.http.PhoneData;
import com.elnezo.http.ResponseCluster;
import com.elnezo.util.Utils;
import com.lidroid.xutils.HttpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {

    /**
     * Set by the check callback and read by update as its return value.
     */
    private static boolean needUpdate;
    private HttpUtils httpUtils;
    public static String UPDATE_PATH;

    /**
     * The context from the latest call to update or updateSZGame. showUpdateDialog and the cleanup
     * in the callback use it.
     */
    private static Context mContext;

    /**
     * 检查更新
     * gameId为2345gameSDK平台的gameID
     * VersionCode为游戏版本号
     * NeedUpdate回调通知是否更新游戏,true更新，false不更新
     */
    public static boolean update(final Context context, String gameId, final int versionCode, final NeedUpdate needUpdate) {
        mContext = context;
        String data=null;
        // The body is {"request":{"versionCode":"<code as text>"},"sdkInfo":...}, encoded by
        // DataUtils.strCode. A JSON error leaves data null, and update then returns false without
        // sending a request.
        try {
            JSONObject json = new JSONObject();
            json.put("versionCode", versionCode + "");
            JSONObject need = new JSONObject();
            need.put("request", json);
            need.put("sdkInfo", DataUtils.getSDKInfo(gameId, context));
            data = DataUtils.strCode(need.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if(TextUtils.isEmpty(data)){
            return false;
        }
        checkUpdate(data, new HttpCallback() {
            @Override
            public void callback(int responseCode, ResponseCluster responseCluster) {
                // A failed HTTP response ends here without calling the listener, and so does a
                // null result.
                if (!NetUtils.isSuccessResponseCode(responseCode)) {
                    return;
                }
                if (responseCluster != null) {
                    UpdateCallResult callResult = (UpdateCallResult) responseCluster;
                    // Example: with local versionCode 5 and server 7, the dialog opens and the
                    // listener gets true; with server 5, the listener gets false and no dialog
                    // opens.
                    if (callResult != null && callResult.code == 0 && callResult.updateInfo != null) {
                        handleResult(callResult.updateInfo,versionCode);
                        // Only a higher version shows the update dialog, so only that is an
                        // update.
                        boolean update = callResult.updateInfo.versionCode > versionCode;
                        UpdateUtils.needUpdate=update;
                        needUpdate.ifUpdate(update);
                    } else {
                        // When the code is nonzero or there is no info, this removes the external
                        // and internal folders that UpdateDialogActivity downloads into, then
                        // reports false.
                        File externalPath = new File(Utils.getExternalStoragePath(mContext) + "/2345gameSDk");
                        File internalPath = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "apk");
                        Utils.deleteDir(externalPath);
                        Utils.deleteDir(internalPath);
                        UpdateUtils.needUpdate=false;
                        needUpdate.ifUpdate(false);
                    }
                }
            }
        }, context);
        // Returns the flag as it stands now, which reflects this request only if its callback has
        // already run.
        return UpdateUtils.needUpdate;
    }

    /**
     * 自定义回调，通知是否更新
     */
    public interface NeedUpdate {
        void ifUpdate(boolean ifupdate);
    }

    protected static void handleResult(UpdateInfo info, int versionCode) {
        if (info.versionCode > versionCode) {
            showUpdateDialog(info);
        }
    }

    private static void showUpdateDialog(UpdateInfo info) {
        Intent intent = new Intent(mContext, UpdateDialogActivity.class);
        intent.putExtra("update_info", info);
        // FLAG_ACTIVITY_NEW_TASK is required because mContext may be an application or other
        // non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * Posts data and the platform to the checkNeedForcedUpdate endpoint. The reply is parsed into
     * UpdateCallResult, which the callback in update casts back.
     */
    public static void checkUpdate(String data, HttpCallback callBack, Context context) {
        new HttpTransactionBuilder(context)
                .setURL(Constants.BASE_BUSINESS_URL + "/index.php?c=sdkApi&d=checkNeedForcedUpdate")
                .putParam("data", data)
                .putParam("platform", PhoneData.PLATFORM)
                .setParseTo(UpdateCallResult.class)
                .setCallback(callBack)
                .build()
                .execute();
    }

    public static void updateSZGame(final Context context, String gameId, int versionCode) {
        mContext = context;
        String data = null;
        try {
            JSONObject json = new JSONObject();
            // Same body as update, plus the current user's id as uid.
            json.put("uid",  Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, context));
            json.put("versionCode", versionCode + "");
            JSONObject need = new JSONObject();
            need.put("request", json);
            need.put("sdkInfo", DataUtils.getSDKInfo(gameId, context));
            data = DataUtils.strCode(need.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final NewUpdateController newUpdateController = new NewUpdateController();
        newUpdateController.getNewUpdateData(context, data, new NewUpdateController.GetNewUpdateCallback() {
            @Override
            public void getResult(boolean isOk, String msg, NewUpdateBean newUpdateBean) {
                // A bean with a deep link or a download URL is followed; a bean with neither shows
                // a check-failed toast. No bean shows a no-update toast, and a failed call shows
                // the returned message.
                if (isOk) {
                    if (newUpdateBean != null) {
                        if (!TextUtils.isEmpty(newUpdateBean.getGameDeeplink()) || !TextUtils.isEmpty(newUpdateBean.getZsDownloadUrl())) {
                            newUpdateController.gotoDeepLink(context, newUpdateBean);
                        } else {
                            Toast.makeText(context, "检测失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "无更新", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
