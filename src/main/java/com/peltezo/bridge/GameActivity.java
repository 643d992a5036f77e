/*
 * Bridges a Unity game activity to PeltezoSDK and CustomerSDK: onCreate runs init, which builds a
 * UnityCallback aimed at "SDKCallbackRouter"/"OnSDKCallback", wraps it in an SDKCallback and
 * passes that to initSDK. Public request methods then turn JSON strings into SDK parameter
 * objects, or pass plain values through, and call the SDK. SDK results come back through the
 * shared SDKCallback, or through the UnityCallback directly for ads. Lifecycle, intent,
 * activity-result and permission events are passed on to the SDK service after the superclass
 * handles them.
 */
package com.peltezo.bridge;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.zysdk.chal_peltezo.utils.ZYLogUtils;
import com.zysdk.listener.ADListener;
import com.zysdk.sdk.PeltezoSDK;
import com.zysdk.service.CustomerSDK;
import com.zysdk.service.entity.CreateRoleParams;
import com.zysdk.service.entity.LevelUpParams;
import com.zysdk.service.entity.LoginParams;
import com.zysdk.service.entity.PayParams;
import com.zysdk.service.entity.ZyCustomEntity;
import com.zysdk.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that forwards game-side requests to PeltezoSDK. Most methods take a JSON string, copy
 * named keys into an SDK parameter object, and hand it on.
 */
public class GameActivity extends UnityPlayerActivity {

    /**
     * Created in init and shared in two ways: wrapped by _sdkCallback, and used directly by the
     * playAds listener, so both paths deliver to the same Unity target.
     */
    private UnityCallback _unityCallback;
    /**
     * Given to initSDK and to the four report methods, so their results go through one handler; it
     * is null until init has run.
     */
    private SDKCallback _sdkCallback;

    /**
     * The UnityCallback must be built first because it is the SDKCallback's constructor argument.
     */
    public void init() {
        _unityCallback = new UnityCallback("SDKCallbackRouter", "OnSDKCallback");
        _sdkCallback = new SDKCallback(_unityCallback);
        PeltezoSDK.getInstance().initSDK(this, "pakogo", _sdkCallback);
    }

    public void login() {
        PeltezoSDK.getInstance().getService().login(this);
    }

    public void logout() {
        PeltezoSDK.getInstance().getService().logout(this);
    }

    /**
     * Each getString call throws JSONException if its key is missing, and that is rethrown
     * unchecked, so one absent key stops pay before the SDK is called. Android's getString also
     * turns numbers into strings, so {"amount":6,"serverId":3,...} gives money "6" and zoneId "3".
     * Game and currency are fixed here rather than read from the JSON.
     */
    public void pay(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            PayParams payParams = new PayParams();
            payParams.setUserId(json.getString("userId"));
            payParams.setGame("pakogo");
            payParams.setChannel(json.getString("channel"));
            payParams.setZoneId(json.getString("serverId"));
            payParams.setMoney(json.getString("amount"));
            payParams.setCurrency("CNY");
            payParams.setNotifyUri(json.getString("notifyUrl"));
            payParams.setRoleId(json.getString("roleId"));
            payParams.setRoleName(json.getString("roleName"));
            payParams.setExt(json.getString("ext"));
            payParams.setProductName(json.getString("productName"));
            payParams.setProductId(json.getString("productId"));
            payParams.setOrderId(json.getString("orderId"));
            PeltezoSDK.getInstance().getService().pay(payParams);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * roleName fills both the user name and the nick name, level goes into the user balance, and
     * the VIP level is always "0"; all six keys read must be present or a RuntimeException
     * results.
     */
    public void userCenter(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            ZyCustomEntity customEntity = new ZyCustomEntity();
            customEntity.setUid(json.getString("userId"));
            customEntity.setUserName(json.getString("roleName"));
            customEntity.setUserBalance(json.getString("level"));
            customEntity.setNickNameId(json.getString("roleId"));
            customEntity.setNickName(json.getString("roleName"));
            customEntity.setNickNameNote(json.getString("serverName"));
            customEntity.setVipLevel("0");
            PeltezoSDK.getInstance().getService().userCenter(customEntity);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same key-to-field mapping as userCenter but sends the entity to CustomerSDK with
     * this activity, so a change to either mapping has to be copied to the other.
     */
    public void goCustomServer(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            ZyCustomEntity customEntity = new ZyCustomEntity();
            customEntity.setUid(json.getString("userId"));
            customEntity.setUserName(json.getString("roleName"));
            customEntity.setUserBalance(json.getString("level"));
            customEntity.setNickNameId(json.getString("roleId"));
            customEntity.setNickName(json.getString("roleName"));
            customEntity.setNickNameNote(json.getString("serverName"));
            customEntity.setVipLevel("0");
            CustomerSDK.getInstance().goCuntomServer(customEntity, this);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Needs no JSON: an empty ZyCustomEntity is sent, so no user fields are set.
     */
    public void goCustomServerWithoutLogin() {
        CustomerSDK.getInstance().goCuntomServer(new ZyCustomEntity(), this);
    }

    /**
     * The listener parses the ad result as JSON, wraps it with CallbackBuilder under the name
     * "OnAdsResult", logs it and sends it through _unityCallback. A result that is not JSON throws
     * inside the listener. _unityCallback must already be set by init.
     */
    public void playAds() {
        PeltezoSDK.getInstance().playAds("rewared", new ADListener() {
            @Override
            public void onAdBack(String result) {
                ZYLogUtils.i(result);
                try {
                    JSONObject msg = new JSONObject(result);
                    String json = CallbackBuilder.build("OnAdsResult", msg);
                    ZYLogUtils.i("sdk 播放广告返回:" + json);
                    _unityCallback.onCallback(json);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        }, "ext_test");
    }


    public void quit() {
        PeltezoSDK.getInstance().getService().quit(this);
    }

    public void goPrivacyAgreement() {
        PeltezoSDK.getInstance().goPrivacyAgreement();
    }

    /**
     * Returns whatever the SDK holds for the key, with no lookup of its own.
     */
    public String getPropertiesValue(String key) {
        return PeltezoSDK.getInstance().getPropertiesValue(key);
    }

    /**
     * Keys must match exactly, including case; any other key falls to default and returns "". A
     * null key throws NullPointerException, because a Java switch on a null String does so.
     */
    public String getDeviceValue(String key) {
        String result = ""; // 默认返回空字符串
        switch (key) {
            case "clientVer":
                result = DeviceUtils.getVersionName(this);
                break;
            case "osVer":
                result =  DeviceUtils.getOsVer();
                break;
            case "terminInfo":
                result = DeviceUtils.getTerminInfo();
                break;
            case "IpAddress":
                result = DeviceUtils.getLocalIpAddress(this);
                break;
            case "MAC":
                result = DeviceUtils.getMacAddress(this);
                break;
            case "IMEI":
                result = DeviceUtils.getIMEI(this);
                break;
            case "IMSI":
                result = DeviceUtils.getIMSI(this);
                break;
            case "AndroidId":
                result =  DeviceUtils.getAndroidId(this);
                break;
            case "MEID":
                result =  DeviceUtils.getMEID(this);
                break;
            case "OAID":
                result =  DeviceUtils.getOAID(this);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * These getters and the market and webview calls below hand straight to the PeltezoSDK
     * singleton without checks.
     */
    public String getDistinctId() {
        return PeltezoSDK.getInstance().getDistinctId();
    }

    public int  getExitGameFlag() {
        return PeltezoSDK.getInstance().getExitGameFlag();
    }

    public void showWebview(String actId) {
        PeltezoSDK.getInstance().showWebview(actId);
    }

    public void goToTapMarket(String actId) {
        PeltezoSDK.getInstance().goToTapMarket();
    }

    public void goToKBMarket(String actId) {
        PeltezoSDK.getInstance().goToKBMarket(1, 37922);
    }

    public void goToAppMarket(String actId) {
        PeltezoSDK.getInstance().goToAppMarket();
    }


    /**
     * The json string is logged and sent as given; unlike the other report methods, it is not
     * parsed here.
     */
    public void shushuReport(String eventName, String json) {
        ZYLogUtils.i("sdk 上报:" + eventName + "  Json: " + json);
        PeltezoSDK.getInstance().shushuReport(eventName, json);
    }

    /**
     * Reads five keys (serverId, serverName, roleId, roleName, level) into the zone and role
     * fields. The SDK's reply is delivered through _sdkCallback.
     */
    public void loginReport(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            LoginParams loginParams = new LoginParams();
            loginParams.setZoneId(json.getString("serverId"));
            loginParams.setZoneName(json.getString("serverName"));
            loginParams.setRoleId(json.getString("roleId"));
            loginParams.setRoleName(json.getString("roleName"));
            loginParams.setRoleLevel(json.getString("level"));
            PeltezoSDK.getInstance().getService().loginReport(loginParams, _sdkCallback);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same five-key mapping as loginReport, but it fills CreateRoleParams.
     */
    public void createRoleReport(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            CreateRoleParams params = new CreateRoleParams();
            params.setZoneId(json.getString("serverId"));
            params.setZoneName(json.getString("serverName"));
            params.setRoleId(json.getString("roleId"));
            params.setRoleName(json.getString("roleName"));
            params.setRoleLevel(json.getString("level"));
            PeltezoSDK.getInstance().getService().createRoleReport(params, _sdkCallback);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reuses LoginParams with exactly loginReport's mapping; only the SDK method called differs.
     */
    public void exitReport(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            LoginParams loginParams = new LoginParams();
            loginParams.setZoneId(json.getString("serverId"));
            loginParams.setZoneName(json.getString("serverName"));
            loginParams.setRoleId(json.getString("roleId"));
            loginParams.setRoleName(json.getString("roleName"));
            loginParams.setRoleLevel(json.getString("level"));
            PeltezoSDK.getInstance().getService().exitReport(loginParams, _sdkCallback);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Needs a sixth key, createTime, which becomes the role creation time; a missing key of the
     * six aborts the report.
     */
    public void levelUpReport(String paramJson) {
        try {
            JSONObject json = new JSONObject(paramJson);
            LevelUpParams params = new LevelUpParams();
            params.setZoneId(json.getString("serverId"));
            params.setZoneName(json.getString("serverName"));
            params.setRoleId(json.getString("roleId"));
            params.setRoleName(json.getString("roleName"));
            params.setRoleLevel(json.getString("level"));
            params.setRoleCTime(json.getString("createTime"));
            PeltezoSDK.getInstance().getService().levelUpReport(params, _sdkCallback);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Running init here means both callback fields and the SDK init exist once onCreate
        // returns.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarding is skipped whenever getService returns null; the same guard is used in
        // onResume, onPause, onStop and onDestroy.
        if (PeltezoSDK.getInstance().getService() != null) {
            PeltezoSDK.getInstance().getService().onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PeltezoSDK.getInstance().getService() != null) {
            PeltezoSDK.getInstance().getService().onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (PeltezoSDK.getInstance().getService() != null) {
            PeltezoSDK.getInstance().getService().onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PeltezoSDK.getInstance().getService() != null) {
            PeltezoSDK.getInstance().getService().onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PeltezoSDK.getInstance().getService() != null) {
            // The SDK method is spelled onDestory and is called after super.onDestroy.
            PeltezoSDK.getInstance().getService().onDestory(this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike the guarded lifecycle methods above, this call and the two below use getService
        // directly.
        PeltezoSDK.getInstance().getService().onNewIntent(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the request and result codes on unchanged, so the SDK can handle results of
        // activities it started.
        PeltezoSDK.getInstance().getService().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on after the superclass sees them, with arrays unchanged.
        PeltezoSDK.getInstance().getService().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
