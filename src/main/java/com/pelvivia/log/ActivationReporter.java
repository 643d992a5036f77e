package com.pelvivia.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnezo.http.Constants;
import com.pelvivia.log.record.EventRecorder;
import com.pelvivia.util.AppUtil2;
import com.pelvivia.util.HashUtil;
import com.pelvivia.util.SpUtil;
import com.pelvivia.util.TJLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Sends the app start, activation and service-create reports to the statistics server. Each is a
 * POST of the JSON {"header": DeviceInfoHelper.buildDefaultDeviceInfo, "body": {...}} to
 * Constants.BASE_BUSINESS_URL + a path below.
 */
public class ActivationReporter {

    /**
     * An app start; its body also carries the stored old sessions and events, and the error
     * records that CrashHandler keeps.
     */
    public static final int TYPE_START = 1;
    /**
     * Activation: the app is used again at least DeviceInfoHelper.getActInterval seconds after
     * its first start.
     */
    public static final int TYPE_ACTIVATE = 2;

    private static final String TAG = "TJStatistics";
    private static final String PATH_START = "/statistics/appStart";
    private static final String PATH_ACTIVATE = "/statistics/appActivate";
    private static final String PATH_SERVICE_CREATE = "/statistics/serviceCreate";
    /** CrashHandler's records: "log!@#$!from!@#$!version", keyed by the log's hash. */
    private static final String ERROR_PREFS = "tj2345_error";
    private static final String ERROR_SEPARATOR = "!@#$!";

    /**
     * Called at each new session. Starts a start sender unless the last one was started less than
     * Statistics.getAppStartInterval minutes ago (its flag is 1 on the very first start, else 0),
     * and an activation sender while the app is not activated and the activation time is
     * reached.
     */
    public static void reportAppStart(Context context, long now) {
        boolean firstStart = DeviceInfoHelper.getAddTimestamp(context) == 0;
        if (firstStart) {
            DeviceInfoHelper.setAddTimestamp(context, now);
        }
        SharedPreferences sp = SpUtil.getDefaultPreferences(context);
        long lastStart = sp.getLong("app_last_start_timestamp", 0);
        if (now - lastStart > Statistics.getAppStartInterval(context) * 60 * 1000L) {
            sp.edit().putLong("app_last_start_timestamp", now).commit();
            new ActivationSender(context, Statistics.getAppArriveInterval(context), TYPE_START,
                    firstStart ? 1 : 0).start();
        }
        if (DeviceInfoHelper.getActivate(context) == 0
                && AppUtil2.isActivateTimeReached(DeviceInfoHelper.getAddTimestamp(context) / 1000,
                now / 1000, DeviceInfoHelper.getActInterval(context))) {
            new ActivationSender(context, Statistics.getAppActivateInterval(context), TYPE_ACTIVATE,
                    1).start();
        }
    }

    /**
     * Sends a service-create report at once; nothing is kept if it fails.
     */
    public static void reportServiceCreate(Context context, String appVer, String channelId) {
        if (!Statistics.isStatistics()) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("app_version", appVer);
            body.put("channel", channelId);
            body.put("timestamp", System.currentTimeMillis());
            post(PATH_SERVICE_CREATE, wrap(context, body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends pendingMsg, the stored report that failed before, or else a new report of actType.
     * A failed send is stored for the next sender; a sent one clears it and stores the server's
     * code, which later headers carry as "start". A sent activation marks the app activated.
     */
    public static synchronized void sendActivation(Context context, int actType, int actFlag,
                                                   String pendingMsg) {
        // Another sender may have sent the stored report meanwhile; then this one sends its own.
        if (!TextUtils.isEmpty(pendingMsg) && !pendingMsg.equals(DeviceInfoHelper.getUnsentActiveMsg(context))) {
            pendingMsg = "";
        }
        String payload = pendingMsg;
        int type = actType;
        try {
            if (TextUtils.isEmpty(payload)) {
                JSONObject body = new JSONObject();
                body.put("type", actType);
                body.put("flag", actFlag);
                body.put("session_id", EventRecorder.getSessionId(context));
                body.put("timestamp", System.currentTimeMillis());
                if (actType == TYPE_START) {
                    JSONObject records = EventRecorder.takeRecords(context);
                    body.put("sessions", records.getJSONArray("sessions"));
                    body.put("events", records.getJSONArray("events"));
                    body.put("errors", readErrors(context));
                }
                payload = wrap(context, body);
            } else {
                type = new JSONObject(payload).getJSONObject("body").getInt("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String response = post(type == TYPE_ACTIVATE ? PATH_ACTIVATE : PATH_START, payload);
        if (response == null) {
            DeviceInfoHelper.setUnsentActiveMsg(context, payload);
            return;
        }
        DeviceInfoHelper.setUnsentActiveMsg(context, "");
        if (type == TYPE_START) {
            removeErrors(context, payload);
        }
        int code = 0;
        try {
            code = new JSONObject(response).optInt("code", 0);
        } catch (JSONException e) {
            TJLogger.debug(TAG, "response is not JSON: " + response);
        }
        DeviceInfoHelper.setRespCode(context, code);
        if (type == TYPE_ACTIVATE) {
            DeviceInfoHelper.setActivate(context, 1);
            DeviceInfoHelper.setActivateTimestamp(context, System.currentTimeMillis());
        }
    }

    private static JSONArray readErrors(Context context) throws JSONException {
        JSONArray errors = new JSONArray();
        for (Object value : SpUtil.getPreferences(context, ERROR_PREFS).getAll().values()) {
            String[] parts = ((String) value).split(Pattern.quote(ERROR_SEPARATOR), -1);
            errors.put(new JSONObject().put("log", parts[0]).put("from", parts[1]).put("version", parts[2]));
        }
        return errors;
    }

    /** Removes the error records that the sent report carried. */
    private static void removeErrors(Context context, String payload) {
        SharedPreferences.Editor editor = SpUtil.getPreferences(context, ERROR_PREFS).edit();
        try {
            JSONArray errors = new JSONObject(payload).getJSONObject("body").getJSONArray("errors");
            for (int i = 0; i < errors.length(); i++) {
                editor.remove(HashUtil.hash(errors.getJSONObject(i).getString("log")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    private static String wrap(Context context, JSONObject body) throws JSONException {
        JSONObject report = new JSONObject();
        report.put("header", DeviceInfoHelper.buildDefaultDeviceInfo(context));
        report.put("body", body);
        return report.toString();
    }

    /**
     * POSTs json and returns the response text, or null when the request fails or the status is
     * not 2xx.
     */
    private static String post(String path, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constants.BASE_BUSINESS_URL + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            TJLogger.debug(TAG, "POST " + path + " -> " + status);
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            TJLogger.debug(TAG, "POST " + path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
