/*
 * Singleton front of the SDK for the game. initSDK keeps the activity and game id, then on the UI
 * thread starts Game2345SDK, registers quit, logout and authentication callbacks and shows the
 * privacy dialog, all reporting named results to the given ZySDKListener. The other methods use
 * the kept activity and game id, so initSDK must be called first.
 */
package com.zysdk.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.elnezo.account.PrivacyCallBack;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.http.HttpConfig;
import com.elnezo.update.GameCallback;
import com.elnezo.update.QuitGameCallback;
import com.elnezo.util.Game2345SDK;
import com.pelvivia.log.Statistics;
import com.zysdk.listener.ADListener;
import com.zysdk.listener.ZySDKListener;
import com.zysdk.service.ZyService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import standin.ads.AdNetwork;

/**
 * The game's entry to the SDK. initSDK starts the SDK and asks for the privacy consent; the
 * service exists once the player has agreed.
 */
public class PeltezoSDK {

    private static final PeltezoSDK INSTANCE = new PeltezoSDK();

    private Activity activity;
    private String gameId;
    private ZyService service;

    public static PeltezoSDK getInstance() {
        return INSTANCE;
    }

    /**
     * activity and gameId are set at once on the caller's thread; the SDK work waits for the UI
     * thread.
     */
    public void initSDK(final Activity activity, String gameTag, final ZySDKListener listener) {
        this.activity = activity;
        gameId = gameTag;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Game2345SDK.init(activity.getApplication(), gameId);
                Game2345SDK.registQuitGameListener(new QuitGameCallback() {
                    @Override
                    public void quitGame() {
                        listener.onResult("OnExitResult", ZyService.result(true));
                    }

                    @Override
                    public void signOutResult(boolean success) {
                        listener.onResult("OnLogoutResult", ZyService.result(success));
                    }
                });
                Game2345SDK.registerGameCallback(new GameCallback() {
                    @Override
                    public void onAuthentication(int resultCode) {
                        try {
                            // Authentication is always reported as a success result, with the
                            // SDK's resultCode added under "code".
                            listener.onResult("OnAuthenticationResult", ZyService.result(true).put("code", resultCode));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Game2345SDK.showPrivacy(activity, new PrivacyCallBack() {
                    @Override
                    public void onAgree() {
                        // The service is created before OnInitResult true is sent, so getService
                        // is non-null once the game gets that result.
                        service = new ZyService(activity, gameId, listener);
                        listener.onResult("OnInitResult", ZyService.result(true));
                    }

                    @Override
                    public void onDisagree() {
                        listener.onResult("OnInitResult", ZyService.result(false));
                    }
                });
            }
        });
    }

    /** Null until the player has agreed to the privacy terms. */
    public ZyService getService() {
        return service;
    }

    /**
     * The result JSON is passed to listener.onAdBack unchanged; adType and ext go to the ad call
     * as given.
     */
    public void playAds(final String adType, final ADListener listener, final String ext) {
        AdNetwork.show(activity, adType, ext, new AdNetwork.Callback() {
            @Override
            public void onResult(String resultJson) {
                listener.onAdBack(resultJson);
            }
        });
    }

    public void goPrivacyAgreement() {
        // Opens the privacy URL kept by PreferebceManager in the SDK's web view.
        Game2345SDK.toWebView(new PreferebceManager(activity).getPrivacyUrl(), activity);
    }

    /** A value of the SDK's settings file, sdk.properties; "" when it has none. */
    public String getPropertiesValue(String key) {
        return HttpConfig.setting(key);
    }

    public String getDistinctId() {
        return Statistics.getDeviceId(activity);
    }

    /** 0: the SDK shows no exit dialog of its own, the game shows its own. */
    public int getExitGameFlag() {
        return 0;
    }

    public void showWebview(String actId) {
        // A value starting with "http" is opened as a page; anything else, null included, shows
        // the event dialog for the game id.
        if (actId != null && actId.startsWith("http")) {
            Game2345SDK.toWebView(actId, activity);
        } else {
            Game2345SDK.showEventdialog(activity, gameId);
        }
    }

    public void goToTapMarket() {
        goToAppMarket();
    }

    /**
     * Market URI for this app's package, with type and gameId added as extra query values.
     */
    public void goToKBMarket(int type, int id) {
        openMarket("market://details?id=" + activity.getPackageName() + "&type=" + type + "&gameId=" + id);
    }

    public void goToAppMarket() {
        openMarket("market://details?id=" + activity.getPackageName());
    }

    /**
     * Flattens the top-level keys of json into strings for Statistics.onEvent; if json does not
     * parse, only the event name is sent.
     */
    public void shushuReport(String event, String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Put last, so it replaces any "event" key that came from json.
        map.put("event", event);
        Statistics.onEvent(activity, map);
    }

    private void openMarket(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starts the market in a task of its own rather than the game's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the URI, the error is only printed and nothing opens.
            e.printStackTrace();
        }
    }
}
