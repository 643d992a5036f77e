/*
 * Wraps one private SharedPreferences file with typed getters and setters for the server's config
 * values, the game id and UI state such as the float position, the event toast counter and the
 * gift flags. Each setter writes its single key through its own apply, so writes are never
 * batched. Getters return fixed defaults for keys never written. Int flags from the server are
 * stored as given and read back as booleans by comparing with 1. Instances built from any Context
 * open the same file name, so they see the same values.
 */
package com.elnezo.account.floating.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnezo.util.ConfigUrl;

/**
 * SDK settings kept in one SharedPreferences file: the config sent by the server, the game id,
 * and small UI states (float position, event toast counter, gift flags).
 */
public class PreferebceManager {

    /**
     * Renaming this file name or any key below leaves the values already stored on devices unread.
     */
    private static final String PREFS_NAME = "sdk_preferebce_manager";

    private static final String KEY_GAME_ID = "gameId";
    private static final String KEY_SAVE_CONFIG_TIME = "saveConfigTime";
    private static final String KEY_SHOW_QQ_LOGIN = "showQQLogin";
    private static final String KEY_TIPS_AUTHEN = "tipsAuthen";
    private static final String KEY_CONTACT_TEL = "contactTel";
    private static final String KEY_CONTACT_QQ = "contactQQ";
    private static final String KEY_TIPS_FOR_QQ_LOGIN = "tipsForQQLogin";
    private static final String KEY_ANTI_ADDICTION = "antiAddiction";
    private static final String KEY_BIND_PHONE = "bindPhone";
    private static final String KEY_AGREEMENT_URL = "agreementUrl";
    private static final String KEY_PRIVACY_URL = "privacyUrl";
    private static final String KEY_TEEN_PROTOCOL = "teenProtocol";
    private static final String KEY_QQ = "qq";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_ANNOUNCE_DIALOG = "hasAnnounceDialog";
    private static final String KEY_VOUCHER_DIALOG = "hasVoucherDialog";
    private static final String KEY_GIFT_DIALOG = "hasGiftDialog";
    private static final String KEY_EVENT_TOAST_DATE = "eventToastDate";
    private static final String KEY_EVENT_TOAST_TIMES = "eventToastTimes";
    private static final String KEY_FIRST_FLOAT_VIEW = "firstFloatView";
    private static final String KEY_FLOAT_X = "floatX";
    private static final String KEY_FLOAT_Y = "floatY";
    private static final String KEY_DISPLAY_RIGHT = "displayRight";
    private static final String KEY_FIRST_SUCCESS_GET = "firstSuccessGet";
    private static final String KEY_GET_GIFT_CLICK = "getGiftClick";
    private static final String KEY_GAME_PACKAGE_NAME = "gamePackageName";
    private static final String KEY_UPDATE_PATH = "updatePath";

    private final SharedPreferences mPrefs;

    public PreferebceManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /** The stored URL, or the given default when none (or an empty one) is stored. */
    private String getUrl(String key, String defaultUrl) {
        // A null default makes both a missing key and a stored "" fall back. For example, with
        // nothing stored, getAgreementUrl returns ConfigUrl.userAgreement.
        String url = mPrefs.getString(key, null);
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    public void setGameId(String gameId) {
        putString(KEY_GAME_ID, gameId);
    }

    /** Null until a game id has been stored. */
    public String getGameId() {
        return mPrefs.getString(KEY_GAME_ID, null);
    }

    /** Stores the current time as the time the config was saved. */
    public void setSaveConfigTime() {
        putLong(KEY_SAVE_CONFIG_TIME, System.currentTimeMillis());
    }

    public long getSaveConfigTime() {
        // 0 when setSaveConfigTime has never run.
        return mPrefs.getLong(KEY_SAVE_CONFIG_TIME, 0);
    }

    /** 1 shows the QQ login entry, 0 hides it. */
    public void setShowQQLogin(int showQQLogin) {
        putInt(KEY_SHOW_QQ_LOGIN, showQQLogin);
    }

    public boolean getShowQQLogin() {
        // Defaults to 1, so the QQ entry shows until another value is stored. Any stored value
        // other than 1, not only 0, reads as false.
        return mPrefs.getInt(KEY_SHOW_QQ_LOGIN, 1) == 1;
    }

    public void setTipsAuthen(String tips) {
        putString(KEY_TIPS_AUTHEN, tips);
    }

    public String getTipsAuthen() {
        // Storing null through putString removes the key, so after setTipsAuthen(null) this
        // returns "" again; text getters here never return null.
        return mPrefs.getString(KEY_TIPS_AUTHEN, "");
    }

    public void setContactTel(String tel) {
        putString(KEY_CONTACT_TEL, tel);
    }

    public String getContactTel() {
        return mPrefs.getString(KEY_CONTACT_TEL, "");
    }

    public void setContactQQ(String qq) {
        putString(KEY_CONTACT_QQ, qq);
    }

    public String getContactQQ() {
        return mPrefs.getString(KEY_CONTACT_QQ, "");
    }

    public void setTipsForQQLogin(String tips) {
        putString(KEY_TIPS_FOR_QQ_LOGIN, tips);
    }

    public String getTipsForQQLogin() {
        return mPrefs.getString(KEY_TIPS_FOR_QQ_LOGIN, "");
    }

    /** 1 turns anti-addiction on, 0 turns it off. */
    public void setAntiAddiction(int antiAddiction) {
        putInt(KEY_ANTI_ADDICTION, antiAddiction);
    }

    public boolean isAntiAddiction() {
        // Off by default. Only a stored 1 turns it on, so 2 or any other value reads as off.
        return mPrefs.getInt(KEY_ANTI_ADDICTION, 0) == 1;
    }

    /** 1 forces phone binding, 0 does not. */
    public void setForceBindPhone(int bindPhone) {
        putInt(KEY_BIND_PHONE, bindPhone);
    }

    public boolean isForceBindPhone() {
        // Follows the same rule as isAntiAddiction: unset, or any value other than 1, reads as
        // false.
        return mPrefs.getInt(KEY_BIND_PHONE, 0) == 1;
    }

    public void setAgreementUrl(String url) {
        putString(KEY_AGREEMENT_URL, url);
    }

    public String getAgreementUrl() {
        return getUrl(KEY_AGREEMENT_URL, ConfigUrl.userAgreement);
    }

    public void setPrivacyUrl(String url) {
        putString(KEY_PRIVACY_URL, url);
    }

    public String getPrivacyUrl() {
        return getUrl(KEY_PRIVACY_URL, ConfigUrl.privacyPolicy);
    }

    public void setTeenProtocol(String url) {
        putString(KEY_TEEN_PROTOCOL, url);
    }

    public String getTeenProtocol() {
        return getUrl(KEY_TEEN_PROTOCOL, ConfigUrl.youthAgreement);
    }

    public void setQQ(String qq) {
        putString(KEY_QQ, qq);
    }

    public String getQQ() {
        return mPrefs.getString(KEY_QQ, "");
    }

    public void setTelephone(String telephone) {
        putString(KEY_TELEPHONE, telephone);
    }

    public String getTelephone() {
        return mPrefs.getString(KEY_TELEPHONE, "");
    }

    public void setHasAnnounceDialog(long time) {
        // Stores the time value the caller passes; no clock is read here, unlike in
        // setSaveConfigTime.
        putLong(KEY_ANNOUNCE_DIALOG, time);
    }

    public void setHasVoucherDialog(long time) {
        putLong(KEY_VOUCHER_DIALOG, time);
    }

    public void setHasGiftDialog(long time) {
        putLong(KEY_GIFT_DIALOG, time);
    }

    /** Time in ms of the day the event toast counter belongs to; 0 if never set. */
    public long getEventToastDate() {
        return mPrefs.getLong(KEY_EVENT_TOAST_DATE, 0);
    }

    /** Stores now as the event toast date. */
    public void setEventToastDate() {
        putLong(KEY_EVENT_TOAST_DATE, System.currentTimeMillis());
    }

    /**
     * The counter is not cleared when setEventToastDate stores a new date; a caller has to reset
     * it through setEventToastTimes.
     */
    public int getEventToastTimes() {
        return mPrefs.getInt(KEY_EVENT_TOAST_TIMES, 0);
    }

    public void setEventToastTimes(int times) {
        putInt(KEY_EVENT_TOAST_TIMES, times);
    }

    /** True only on the first call after install or after deleteFirstFloatView. */
    public boolean getFirstFloatView() {
        // A missing key counts as first because of the true default. Reading it writes false, so
        // the read itself uses up the flag.
        boolean first = mPrefs.getBoolean(KEY_FIRST_FLOAT_VIEW, true);
        if (first) {
            putBoolean(KEY_FIRST_FLOAT_VIEW, false);
        }
        return first;
    }

    public void deleteFirstFloatView() {
        // Removing the key, rather than storing true, makes the next getFirstFloatView fall back
        // to its default and return true.
        mPrefs.edit().remove(KEY_FIRST_FLOAT_VIEW).apply();
    }

    public float getFloatX() {
        // Both coordinates default to 0 until they are set. They are separate keys, so writing one
        // leaves the other unchanged.
        return mPrefs.getFloat(KEY_FLOAT_X, 0);
    }

    public void setFloatX(float x) {
        mPrefs.edit().putFloat(KEY_FLOAT_X, x).apply();
    }

    public float getFloatY() {
        return mPrefs.getFloat(KEY_FLOAT_Y, 0);
    }

    public void setFloatY(float y) {
        mPrefs.edit().putFloat(KEY_FLOAT_Y, y).apply();
    }

    public boolean isDisplayRight() {
        return mPrefs.getBoolean(KEY_DISPLAY_RIGHT, false);
    }

    public void setDisplayRight(boolean right) {
        putBoolean(KEY_DISPLAY_RIGHT, right);
    }

    public boolean getFirstSuccessGet() {
        // Both gift flags default to false and change only through their setters.
        return mPrefs.getBoolean(KEY_FIRST_SUCCESS_GET, false);
    }

    public void setFirstSuccessGet(boolean value) {
        putBoolean(KEY_FIRST_SUCCESS_GET, value);
    }

    public boolean getGetGiftClick() {
        return mPrefs.getBoolean(KEY_GET_GIFT_CLICK, false);
    }

    public void setGetGiftClick(boolean value) {
        putBoolean(KEY_GET_GIFT_CLICK, value);
    }

    public void setGamePackageName(String packageName) {
        putString(KEY_GAME_PACKAGE_NAME, packageName);
    }

    public void setUpdatePath(String path) {
        putString(KEY_UPDATE_PATH, path);
    }
}
