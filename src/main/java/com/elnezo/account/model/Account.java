/*
 * Stores the signed-in user's profile, tokens, cookie, real-name verification data and a short
 * recent-login list in the app's default SharedPreferences. The class has no per-instance fields,
 * so every Account object reads and writes the same store. Callers pass one of the integer INFOKEY
 * constants, and getLocalKey maps it to a preference name before the private getUserInfo,
 * saveUserInfo or removeUserInfo touches storage. The boolean helpers parse the stored strings and
 * treat a missing entry, which reads back as "", as false or as status -1. saveSigninedUsername
 * records login history, and signOut clears every mapped entry except that history.
 */
package com.elnezo.account.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 账户信息
 */
public class Account implements AccountInter {

    /**
     * Holder idiom: the nested class is loaded, and the instance built, only on the first
     * getExistedInstance call, and JVM class initialization makes that creation happen once.
     */
    private static class AccountHolder {
        private static Account account = new Account();
    }

    public static Account getExistedInstance() {
        return AccountHolder.account;
    }

    /**
     * 用户账号
     */
    public static final int INFOKEY_USERNAME = 1;
    /**
     * 用户id
     */
    public static final int INFOKEY_USERID = 2;
    /**
     * accessToken
     */
    public static final int INFOKEY_ACCESSTOKEN = 3;
    /**
     * 绑定过或注册的手机号码
     */
    public static final int INFOKEY_PHONENUMBER = 4;
    /**
     * 用户ID
     */
    public static final int INFOKEY_PASSID = 5;
    /**
     * 用户头像
     */
    public static final int INFOKEY_AVARTARURL = 6;
    /**
     * 注册类型
     */
    public static final int INFOKEY_REGTYPE = 7;
    /**
     * 是否有手机号
     */
    public static final int INFOKEY_HASPHONE = 8;
    /**
     * 是否签到
     */
    public static final int INFOKEY_SIGNIN = 9;
    /**
     * 最近登录过的用户
     */
    private static final int INFOKEY_PREUERS = 10;
    /**
     * 用户游戏币总数
     */
    public static final int INFOKEY_COINNUM = 11;
    /**
     * 支付后活动红点
     */
    public static final int INFOKEY_PAYACTREDPOINT = 12;
    /**
     * 事件对话框信息
     */
    public static final int INFOKEY_EVENTDIALOG = 13;
    /**
     * 游戏红点信息
     */
    public static final int INFOKEY_USERREDPOINT = 14;
    /**
     * 保存用户的登录cookie信息
     */
    public static final int INFOKEY_SIGNINCOOKIE = 15;

    /**
     * Real-name data keys, paired with the matching *_LOCAL strings through getLocalKey; signOut
     * clears all of them, and isRealName compares the stored ISREALNAME value with "1".
     */
    public static final int INFOKEY_ISREALNAME = 16;

    public static final int INFOKEY_BIRTHDAY = 17;

    public static final int INFOKEY_REALNAME = 18;

    public static final int INFOKEY_IDNO = 19;
    /**
     * 用户实名认证状态
     */
    public static final int INFOKEY_REALNAME_STATUS = 20;
    /**
     * 保存用的的token
     */
    public static final int INFOKEY_TOKEN = 21;
    /**
     * 用户名
     */
    public static final String INFOKEY_USERNAME_LOCAL = "username2345";
    /**
     * 用户id
     */
    public static final String INFOKEY_USERID_LOCAL = "userid2345";
    /**
     * accessToken
     */
    public static final String INFOKEY_ACCESSTOKEN_LOCAL = "useraccesstoken2345";
    /**
     * 绑定过或注册的手机号码
     */
    public static final String INFOKEY_PHONENUMBER_LOCAL = "userphonenum2345";
    /**
     * 用户ID
     */
    public static final String INFOKEY_PASSID_LOCAL = "userpassid2345";
    /**
     * 用户头像
     */
    public static final String INFOKEY_AVARTARURL_LOCAL = "useravatarurl2345";
    /**
     * 注册类型
     */
    public static final String INFOKEY_REGTYPE_LOCAL = "userregtype2345";
    /**
     * 是否有手机号
     */
    public static final String INFOKEY_HASPHONE_LOCAL = "userhasphone2345";
    /**
     * 是否签到
     */
    public static final String INFOKEY_SIGNIN_LOCAL = "userissignin2345";
    /**
     * 最近登录过的用户
     */
    public static final String INFOKEY_PREUSERS_LOCAL = "preusers2345";
    /**
     * 用户游戏币总数
     */
    public static final String INFOKEY_COINNUM_LOCAL = "usercoinnum2345";
    /**
     * 支付后活动红点
     */
    public static final String INFOKEY_PAYACTREDPOINT_LOCAL = "payactredpoint2345";
    /**
     * 事件对话框信息
     */
    public static final String INFOKEY_EVENTDIALOG_LOCAL = "eventdialog2345";
    /**
     * 游戏红点信息
     */
    public static final String INFOKEY_USERREDPOINT_LOCAL = "userredpoint2345";
    /**
     * 保存用户的登录cookie信息
     */
    public static final String INFOKEY_SIGNINCOOKIE_LOCAL = "signincookie";

    public static final String INFOKEY_ISREALNAME_LOCAL = "isrealname2345";

    public static final String INFOKEY_BIRTHDAY_LOCAL = "birthday2345";

    public static final String INFOKEY_REALNAME_LOCAL = "realname2345";

    public static final String INFOKEY_IDNO_LOCAL = "idno2345";

    public static final String INFOKEY_REALNAME_STATUS_LOCAL = "realNameStatus2345";

    public static final String INFOKEY_TOKEN_LOCAL = "usertoken2345";

    public static final String USER_REDPOINT_GIFT_2345 = "user_redpoint_gift_2345_";

    public static final String USER_REDPOINT_VOUCHER_2345 = "user_redpoint_voucher_2345_";

    public static final String USER_REDPOINT_EVENT_2345 = "user_redpoint_event_2345_";

    /**
     * Separator for the recent-user list string; String.split treats it as a regular expression,
     * and these three characters match literally.
     */
    private static final String SPLITSTRING = "&-&";

    /**
     * Cap on stored recent users, enforced in arrayToString, which keeps indexes 0 to
     * USERSPRELIMIT-1, so at most 3 names are written.
     */
    private static final int USERSPRELIMIT = 3;

    public static final int FORCE_REAL_NAME = 1;
    public static final int IS_REAL_NAME = 1;

    @Override
    public String getUserInfo(int infoKey, Context ctx) {
        // Resolves the integer key to its preference name, then delegates to the private String
        // overload that reads storage.
        return getUserInfo(getLocalKey(infoKey), ctx);
    }

    /**
     * 本地是否存在账户信息
     */
    public boolean isLocalExisted(Context context) {
        // Presence of a login cookie, not of a username or token, decides whether an account
        // counts as stored locally.
        return !TextUtils.isEmpty(getUserInfo(INFOKEY_SIGNINCOOKIE, context));
    }

    /**
     * 本地是否存在accessToken
     */
    public boolean isLocalExistedToken(Context context) {
        return !TextUtils.isEmpty(getUserInfo(INFOKEY_ACCESSTOKEN, context));
    }

    /**
     * 本地账户已登录
     */
    public boolean isLocalAccountSignin(Context context) {
        // True only when the stored sign-in flag parses to 1; a missing entry short-circuits to
        // false before parseInt runs.
        return TextUtils.isEmpty(getUserInfo(INFOKEY_SIGNIN, context)) ? false : Integer.parseInt(getUserInfo(INFOKEY_SIGNIN, context)) == 1 ? true : false;
    }

    /**
     * 是否设置有手机号码
     */
    public boolean hasPhone(Context context) {
        // Same pattern as isLocalAccountSignin: a stored "1" means a phone is set, and a missing
        // entry means false.
        return TextUtils.isEmpty(getUserInfo(INFOKEY_HASPHONE, context)) ? false : Integer.parseInt(getUserInfo(INFOKEY_HASPHONE, context)) == 1 ? true : false;
    }

    /**
     * 支付后活动红点
     */
    public boolean showActRed(Context context) {
        // Inverted check: the red point shows when the stored value is 0, so "0" gives true, while
        // "1" or a missing entry gives false.
        return TextUtils.isEmpty(getUserInfo(INFOKEY_PAYACTREDPOINT, context)) ? false : Integer.parseInt(getUserInfo(INFOKEY_PAYACTREDPOINT, context)) == 0 ? true : false;
    }

    /**
     * 是否是qq用户
     */
    public boolean isQQUser(Context context) {
        // Registration type 1 gives true; a missing value and a non-numeric value, which is caught
        // below, both give false.
        if (TextUtils.isEmpty(getUserInfo(INFOKEY_REGTYPE, context))) return false;
        try {
            return (Integer.parseInt(getUserInfo(INFOKEY_REGTYPE, context)) == 1) ? true : false;
        } catch (NumberFormatException e) {
            return false;
        }

    }

    /**
     * 获取最近登录用户
     */
    public String[] getPreUsers(Context context) {
        // Returns null rather than an empty array when there is no history; otherwise the names
        // come back most recent first, in the order saveSigninedUsername wrote them.
        String userList = getUserInfo(INFOKEY_PREUERS, context);
        return TextUtils.isEmpty(userList) ? null : userList.split(SPLITSTRING);
    }

    /**
     * 额外提供的用户信息保存接口
     */
    public void setUserInfo(int infoKey, String value, Context ctx) {
        // saveUserInfo drops empty values, so this call cannot clear a field, and its false result
        // is not passed back to the caller.
        saveUserInfo(getLocalKey(infoKey), value, ctx);
    }

    /**
     * Puts username at the head of the recent-login list. Empty names are not recorded, and
     * neither are names whose lowercase form starts with the fixed prefix.
     */
    protected void saveSigninedUsername(String username, Context ctx) {
        if (!TextUtils.isEmpty(username) && !username.toLowerCase().startsWith("qq用户")) {
            String usersList = getUserInfo(INFOKEY_PREUERS, ctx);
            if (TextUtils.isEmpty(usersList)) {
                //不存在登录历史
                saveUserInfo(getLocalKey(INFOKEY_PREUERS), username, ctx);
            } else {
                //存在登录历史
                String usersArray[] = usersList.split(SPLITSTRING);
                // Example: stored "a&-&b&-&c" with username "b" gives [b, a, c], still three
                // names. Username "d" gives [d, a, b, c], which arrayToString trims to
                // "d&-&a&-&b".
                ArrayList<String> newUsers = new ArrayList<String>();
                newUsers.add(username);
                for (int i = 0; i < usersArray.length; i++) {
                    // The contains check removes duplicates, so a returning user moves to the
                    // front instead of appearing twice.
                    if (!newUsers.contains(usersArray[i])) {
                        newUsers.add(usersArray[i]);
                    }
                }
                String newUsersStr = arrayToString(newUsers);
                saveUserInfo(getLocalKey(INFOKEY_PREUERS), newUsersStr, ctx);
            }
        }
    }

    /**
     * Same as the two-argument version, except that nothing is recorded unless cookie is also
     * non-empty.
     */
    protected void saveSigninedUsername(String username, String cookie, Context ctx) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(cookie) && !username.toLowerCase().startsWith("qq用户")) {
            String usersList = getUserInfo(INFOKEY_PREUERS, ctx);
            if (TextUtils.isEmpty(usersList)) {
                //不存在登录历史
                saveUserInfo(getLocalKey(INFOKEY_PREUERS), username, ctx);
            } else {
                //存在登录历史
                String usersArray[] = usersList.split(SPLITSTRING);
                ArrayList<String> newUsers = new ArrayList<String>();
                newUsers.add(username);
                for (int i = 0; i < usersArray.length; i++) {
                    if (!newUsers.contains(usersArray[i])) {
                        newUsers.add(usersArray[i]);
                    }
                }
                String newUsersStr = arrayToString(newUsers);
                saveUserInfo(getLocalKey(INFOKEY_PREUERS), newUsersStr, ctx);
            }
        }
    }

    /**
     * The private overload does the removals; this entry point passes null for the username.
     */
    protected void signOut(Context ctx) {
        signOut(ctx, null);
    }

    /**
     * Joins at most USERSPRELIMIT names with SPLITSTRING and drops the rest; a null or empty list
     * returns "".
     */
    private String arrayToString(ArrayList<String> users) {
        StringBuilder sbStr = new StringBuilder();
        if (users == null || users.size() <= 0) return "";
        for (int i = 0; i < users.size() && i <= USERSPRELIMIT - 1; i++) {
            // The separator goes before every element except the first, so no leading or trailing
            // "&-&" is written.
            if (i > 0) sbStr.append(SPLITSTRING);
            sbStr.append(users.get(i));
        }
        return sbStr.toString();
    }

    /**
     * Removes every preference key that getLocalKey maps, except the recent-user list, so login
     * history survives sign-out. Each removal commits its own edit synchronously.
     */
    private void signOut(Context ctx, String username) {
        //用户id
        removeUserInfo(getLocalKey(INFOKEY_PASSID), ctx);
        //用户账号
        removeUserInfo(getLocalKey(INFOKEY_USERNAME), ctx);
        //用户头像
        removeUserInfo(getLocalKey(INFOKEY_AVARTARURL), ctx);
        //accessToken
        removeUserInfo(getLocalKey(INFOKEY_ACCESSTOKEN), ctx);
        //绑定手机号
        removeUserInfo(getLocalKey(INFOKEY_PHONENUMBER), ctx);
        //uid
        removeUserInfo(getLocalKey(INFOKEY_USERID), ctx);
        //注册类型
        removeUserInfo(getLocalKey(INFOKEY_REGTYPE), ctx);
        //是否有手机号
        removeUserInfo(getLocalKey(INFOKEY_HASPHONE), ctx);
        //是否签到
        removeUserInfo(getLocalKey(INFOKEY_SIGNIN), ctx);
        //游戏币总数
        removeUserInfo(getLocalKey(INFOKEY_COINNUM), ctx);
        //支付后红点
        removeUserInfo(getLocalKey(INFOKEY_PAYACTREDPOINT), ctx);
        //事件对话框
        removeUserInfo(getLocalKey(INFOKEY_EVENTDIALOG), ctx);
        //游戏红点
        removeUserInfo(getLocalKey(INFOKEY_USERREDPOINT), ctx);
        //cookie
        removeUserInfo(getLocalKey(INFOKEY_SIGNINCOOKIE), ctx);
        //是否实名认证
        removeUserInfo(getLocalKey(INFOKEY_ISREALNAME), ctx);
        //生日
        removeUserInfo(getLocalKey(INFOKEY_BIRTHDAY), ctx);
        //实名
        removeUserInfo(getLocalKey(INFOKEY_REALNAME), ctx);
        //身份证号
        removeUserInfo(getLocalKey(INFOKEY_IDNO), ctx);
        //实名认证状态
        removeUserInfo(getLocalKey(INFOKEY_REALNAME_STATUS), ctx);
        removeUserInfo(getLocalKey(INFOKEY_TOKEN), ctx);
    }

    /**
     * A key that is not stored reads back as the default "", which is why callers test the result
     * with TextUtils.isEmpty.
     */
    private String getUserInfo(String key, Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString(key, "");
    }

    /**
     * Empty or null values are rejected with false and nothing is written. commit() writes
     * synchronously, but its result is ignored, so true only means that a write was attempted.
     */
    private boolean saveUserInfo(String key, String value, Context ctx) {
        if (TextUtils.isEmpty(value)) return false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putString(key, value).commit();
        return true;
    }

    private void removeUserInfo(String key, Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(key).commit();
    }

    public boolean isRealName(Context ctx) {
        // Reads the separate ISREALNAME flag, not the REALNAME_STATUS code that the methods below
        // use.
        if (getUserInfo(INFOKEY_ISREALNAME, ctx).equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * False while verification is in progress (status 2 or 5); verified (1), failed (3) and no
     * record (-1) all give true.
     */
    public boolean isClick(Context context) {
        return getRealNameStatusLocal(context) != 2 && getRealNameStatusLocal
                (context) != 5;
    }

    public boolean isRealNameStatusLocal(Context context) {
        return getRealNameStatusLocal(context) == 1;
    }

    /**
     * 1: 已认证, 2/5: 认证中, 3: 认证失败, 无记录: -1
     */
    public int getRealNameStatusLocal(Context context) {
        // Example: a stored "3" returns 3, and a missing entry returns -1.
        String result = getUserInfo
                (INFOKEY_REALNAME_STATUS, context);
        if (TextUtils.isEmpty(result)) {
            return -1;
        }


        return Integer.valueOf(result);
    }

    public String getRealNameStatusLocalStr(Context context) {
        int status = getRealNameStatusLocal(context);
        // Any status other than 1, 2, 3 or 5, including the -1 for no record, falls to the default
        // text.
        switch (status) {
            case 1:
                return "已认证";
            case 3:
                return "认证失败";
            case 2:
            case 5:
                return "认证中";
            default:
                return "未实名";
        }
    }

    /**
     * Maps each INFOKEY number to its preference name; a number with no case leaves key null.
     * Changing one of these strings makes data already saved under it unreachable.
     */
    private String getLocalKey(int keyFlag) {
        String key = null;
        switch (keyFlag) {
            case INFOKEY_USERNAME:
                key = INFOKEY_USERNAME_LOCAL;
                break;
            case INFOKEY_USERID:
                key = INFOKEY_USERID_LOCAL;
                break;
            case INFOKEY_ACCESSTOKEN:
                key = INFOKEY_ACCESSTOKEN_LOCAL;
                break;
            case INFOKEY_PHONENUMBER:
                key = INFOKEY_PHONENUMBER_LOCAL;
                break;
            case INFOKEY_PASSID:
                key = INFOKEY_PASSID_LOCAL;
                break;
            case INFOKEY_AVARTARURL:
                key = INFOKEY_AVARTARURL_LOCAL;
                break;
            case INFOKEY_REGTYPE:
                key = INFOKEY_REGTYPE_LOCAL;
                break;
            case INFOKEY_HASPHONE:
                key = INFOKEY_HASPHONE_LOCAL;
                break;
            case INFOKEY_SIGNIN:
                key = INFOKEY_SIGNIN_LOCAL;
                break;
            case INFOKEY_PREUERS:
                key = INFOKEY_PREUSERS_LOCAL;
                break;
            case INFOKEY_COINNUM:
                key = INFOKEY_COINNUM_LOCAL;
                break;
            case INFOKEY_PAYACTREDPOINT:
                key = INFOKEY_PAYACTREDPOINT_LOCAL;
                break;
            case INFOKEY_EVENTDIALOG:
                key = INFOKEY_EVENTDIALOG_LOCAL;
                break;
            case INFOKEY_USERREDPOINT:
                key = INFOKEY_USERREDPOINT_LOCAL;
                break;
            case INFOKEY_SIGNINCOOKIE:
                key = INFOKEY_SIGNINCOOKIE_LOCAL;
                break;
            case INFOKEY_ISREALNAME:
                key = INFOKEY_ISREALNAME_LOCAL;
                break;
            case INFOKEY_BIRTHDAY:
                key = INFOKEY_BIRTHDAY_LOCAL;
                break;
            case INFOKEY_REALNAME:
                key = INFOKEY_REALNAME_LOCAL;
                break;
            case INFOKEY_IDNO:
                key = INFOKEY_IDNO_LOCAL;
                break;
            case INFOKEY_REALNAME_STATUS:
                key = INFOKEY_REALNAME_STATUS_LOCAL;
                break;
            case INFOKEY_TOKEN:
                key = INFOKEY_TOKEN_LOCAL;
                break;
        }
        return key;
    }
}
