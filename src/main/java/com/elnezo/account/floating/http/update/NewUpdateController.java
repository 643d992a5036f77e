/*
 * Fetches a game link record through NewUpdateProxy and reports the outcome to a
 * GetNewUpdateCallback as a success flag, a message and a bean. gotoDeepLink then opens a link
 * from that bean. If one of the listed market packages is installed, it opens the deeplink,
 * rewritten to name that package. Otherwise it opens the download address with a view intent.
 * Request and launch errors reach the caller as isOk false or a printed stack trace, not as
 * exceptions.
 */
package com.elnezo.account.floating.http.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elnezo.http.HttpCallback;
import com.elnezo.http.NetUtils;
import com.elnezo.http.ResponseCluster;

public class NewUpdateController {
    private NewUpdateProxy proxy;
    /**
     * Checked in array order, and the first installed entry is used. gotoDeepLink rewrites the
     * first entry's name in the deeplink to whichever entry is found.
     */
    String[] zsPackage;

    public NewUpdateController() {
        zsPackage = new String[]{"com.market2345", "com.androidmarket.dingzhi", "com.market.chenxiang"};
        proxy = new NewUpdateProxy();
    }

    public void getNewUpdateData(Context context, String datas, final GetNewUpdateCallback callback) {
        // An empty payload is answered at once with a failure, and no request is sent.
        if (!TextUtils.isEmpty(datas)) {
            proxy.getNewUpdateData(datas, new HttpCallback() {
                @Override
                public void callback(int code, ResponseCluster obj) {
                    boolean isOk = false;
                    String msg = null;
                    // On a network failure the callback gets this empty bean, not null. When a
                    // result exists, the bean is replaced by result.newUpdateBean, which is null
                    // if the reply had no data.
                    NewUpdateBean bean = new NewUpdateBean();
                    if (NetUtils.isSuccessResponseCode(code)) {
                        NewUpdateCallResult result = (NewUpdateCallResult) obj;
                        // isOk requires server code 200, but msg and bean are passed on for other
                        // codes as well.
                        if (result != null && result.code == 200) {
                            isOk = true;
                        }
                        if (result != null) {
                            msg = result.msg;
                            bean = result.newUpdateBean;
                        }
                    } else {
                        isOk = false;
                        msg = "网络连接失败，请重试";
                    }
                    getCallBack(callback, isOk, msg, bean);
                }
            }, context, NewUpdateCallResult.class);
        }else {
            getCallBack(callback, false, "获取失败", null);
        }
    }

    /**
     * bean must not be null, because both branches read from it.
     */
    public void gotoDeepLink(Context context, NewUpdateBean bean) {
        //获取的包名
        String packageName=checkInstalledPackage(context);
        String gameLink;
        if (TextUtils.isEmpty(packageName)) {//没有已安装的包，使用下载地址
            gameLink=bean.getZsDownloadUrl();
        } else {//根据包名拼接，开始拉起游戏
            gameLink=bean.getGameDeeplink();
            // Example: with com.market.chenxiang installed, every occurrence of com.market2345 in
            // the deeplink becomes com.market.chenxiang. With com.market2345 itself installed, the
            // link is used unchanged.
            if (!TextUtils.isEmpty(gameLink) && !TextUtils.equals(packageName,"com.market2345")) {
                gameLink=gameLink.replace("com.market2345", packageName);
            }
        }
        // Nothing is opened when the chosen field is empty, for instance when a market is
        // installed but the reply had no deeplink.
        if (TextUtils.isEmpty(gameLink)) {
            return;
        }
        try {
            Uri content_url = Uri.parse(gameLink);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(content_url);
            // NEW_TASK lets the intent start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测zsPackage中的包名是否已安装，返回第一个已安装的包名，都没有则返回空串
     */
    private String checkInstalledPackage(Context context) {
        // packageName stays null only if zsPackage is empty. Otherwise each miss sets it to an
        // empty string, and the first hit ends the loop.
        String packageName = null;
        for (int i = 0; i < zsPackage.length; i++) {
            try {
                context.getPackageManager().getPackageInfo(zsPackage[i], PackageManager.GET_ACTIVITIES);
                packageName = zsPackage[i];
                break;
            } catch (PackageManager.NameNotFoundException e) {//也就是说没找到
                packageName = "";
            }
        }
        return packageName;
    }

    /**
     * Reads this app's own package name back through PackageManager and returns an empty string if
     * the lookup throws.
     */
    private String getAppPackageName(Context context) {
        PackageInfo pkg = null;
        String strPackageName = "";
        try {
            pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strPackageName = pkg.packageName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return strPackageName;
    }

    /**
     * A null callback is allowed, and the result is then dropped.
     */
    private void getCallBack(GetNewUpdateCallback callback, boolean isOk, String msg, NewUpdateBean bean) {
        if (callback != null) {
            callback.getResult(isOk, msg, bean);
        }
    }

    public interface GetNewUpdateCallback {
        void getResult(boolean isOk, String msg, NewUpdateBean bean);
    }
}
