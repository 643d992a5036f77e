package com.pelvivia.log.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvivia.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Local store of sessions and events, in the preference file tj2345_event. Sessions are
 * {"session_id","start_time","end_time"} and events {"session_id","timestamp", then "event" and
 * "background" or "params"}, times in ms. ActivationReporter takes them with takeRecords and
 * sends them with the next app start report.
 */
public class EventRecorder {

    private static final String PREFS = "tj2345_event";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_LAST_ACTIVE = "last_active_time";
    private static final String KEY_SESSIONS = "sessions";
    private static final String KEY_EVENTS = "events";

    /**
     * The time (ms) of the last saveSession, 0 if there was none.
     */
    public static long getLastActiveTime(Context context) {
        return prefs(context).getLong(KEY_LAST_ACTIVE, 0);
    }

    /**
     * The id of the session saved last, "" if there was none.
     */
    public static String getSessionId(Context context) {
        return prefs(context).getString(KEY_SESSION_ID, "");
    }

    /**
     * Makes sessionId the current session and marks now as its end and as the last active time.
     * A new session (or one not stored yet) gets a record starting now.
     */
    public static synchronized void saveSession(Context context, String sessionId, boolean isNew) {
        long now = System.currentTimeMillis();
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit().putLong(KEY_LAST_ACTIVE, now);
        if (!TextUtils.isEmpty(sessionId)) {
            JSONArray sessions = readArray(sp, KEY_SESSIONS);
            try {
                JSONObject session = isNew ? null : findSession(sessions, sessionId);
                if (session == null) {
                    session = new JSONObject();
                    session.put("session_id", sessionId);
                    session.put("start_time", now);
                    sessions.put(session);
                }
                session.put("end_time", now);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editor.putString(KEY_SESSION_ID, sessionId).putString(KEY_SESSIONS, sessions.toString());
        }
        editor.commit();
    }

    /**
     * Marks now as the end of the stored session sessionId.
     */
    public static synchronized void updateEndStamp(Context context, String sessionId) {
        SharedPreferences sp = prefs(context);
        JSONArray sessions = readArray(sp, KEY_SESSIONS);
        JSONObject session = findSession(sessions, sessionId);
        if (session != null) {
            try {
                session.put("end_time", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sp.edit().putString(KEY_SESSIONS, sessions.toString()).commit();
        }
    }

    public static void recordEvent(Context context, String event) {
        try {
            JSONObject record = new JSONObject();
            record.put("event", event);
            addEvent(context, record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void recordEventMap(Context context, Map<String, String> map) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("params", new JSONObject(map));
        addEvent(context, record);
    }

    public static void recordBackgroundEvent(Context context, String event, boolean background) {
        try {
            JSONObject record = new JSONObject();
            record.put("event", event);
            record.put("background", background);
            addEvent(context, record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes and returns what waits to be sent: {"sessions":[...],"events":[...]}. The current
     * session stays, as it is still going on; all events are taken.
     */
    public static synchronized JSONObject takeRecords(Context context) throws JSONException {
        SharedPreferences sp = prefs(context);
        String current = sp.getString(KEY_SESSION_ID, "");
        JSONArray sessions = readArray(sp, KEY_SESSIONS);
        JSONArray old = new JSONArray();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (current.equals(session.optString("session_id"))) {
                kept.put(session);
            } else {
                old.put(session);
            }
        }
        JSONObject records = new JSONObject();
        records.put("sessions", old);
        records.put("events", readArray(sp, KEY_EVENTS));
        sp.edit().putString(KEY_SESSIONS, kept.toString()).remove(KEY_EVENTS).commit();
        return records;
    }

    private static synchronized void addEvent(Context context, JSONObject record) throws JSONException {
        SharedPreferences sp = prefs(context);
        record.put("session_id", sp.getString(KEY_SESSION_ID, ""));
        record.put("timestamp", System.currentTimeMillis());
        JSONArray events = readArray(sp, KEY_EVENTS);
        events.put(record);
        sp.edit().putString(KEY_EVENTS, events.toString()).commit();
    }

    private static JSONObject findSession(JSONArray sessions, String sessionId) {
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.optJSONObject(i);
            if (session != null && session.optString("session_id").equals(sessionId)) {
                return session;
            }
        }
        return null;
    }

    private static JSONArray readArray(SharedPreferences sp, String key) {
        try {
            return new JSONArray(sp.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return SpUtil.getPreferences(context, PREFS);
    }
}
