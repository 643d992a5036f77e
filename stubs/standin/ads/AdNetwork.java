/*
 * Stand-in for the ad service that plays the game's rewarded ads; no ad network can be reached
 * here. It shows no ad and answers at once, on the main thread, that none was played.
 */
package standin.ads;

import android.app.Activity;

import org.json.JSONObject;

public class AdNetwork {

    public interface Callback {
        void onResult(String resultJson);
    }

    public static void show(Activity activity, final String adType, final String ext, final Callback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(new JSONObject().put("code", 1).put("msg", "no ad filled")
                            .put("adType", adType).put("ext", ext).put("rewarded", false).toString());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
