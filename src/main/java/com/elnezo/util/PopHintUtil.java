/*
 * Decides which promotional or season pop-up screen to open for a signed-in account and starts it
 * as an activity. One shared instance, created lazily through the holder class, keeps a
 * preferences manager and the alreadyShowPop flag. showSeasonPop asks GetSeasonController for
 * season data, opens a level or rank screen, and reports through the callback whether one was
 * opened. showPop builds an encoded request from the user id and the stored game id, asks
 * GetPopController for dialog data, then opens at most one of the announcement, voucher or gift
 * screens, recording its show time in preferences first.
 */
package com.elnezo.util;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.elnezo.account.floating.http.pop.Couponnfo;
import com.elnezo.account.floating.http.pop.GetPopController;
import com.elnezo.account.floating.http.pop.Giftinfo;
import com.elnezo.account.floating.http.pop.PayActivityInfo;
import com.elnezo.account.floating.http.pop.PopDialogInfo;
import com.elnezo.account.floating.http.pop.season.GetSeasonController;
import com.elnezo.account.floating.http.pop.season.SeasonData;
import com.elnezo.account.floating.http.pop.season.SeasonLevel;
import com.elnezo.account.floating.http.pop.season.SeasonRank;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.http.DataUtils;
import com.elnezo.pop.PopAnnouncementActivity;
import com.elnezo.pop.PopGiftActivity;
import com.elnezo.pop.PopLevelActivity;
import com.elnezo.pop.PopRankActivity;
import com.elnezo.pop.PopVoucherActivity;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopHintUtil {

    /**
     * Read for the game id when building the pop request and written with a timestamp each time a
     * pop screen is launched.
     */
    private final PreferebceManager preferebceManager;
    /**
     * showPop sets this to true as soon as its sign-in check passes, even if the request later
     * fails or nothing is shown; only the setter turns it back to false.
     */
    private boolean alreadyShowPop;
    private static final String TAG = "PopHintUtil";

    public PopHintUtil(){
        alreadyShowPop = false;
        // Runs during the holder's class initialisation, so AppUtil.getContext() must already
        // return a usable context the first time get() is called.
        preferebceManager = new PreferebceManager(AppUtil.getContext());
    }

    /**
     * The JVM initialises this nested class on the first call to get(), which gives one lazily
     * created instance with thread-safe creation and no locking.
     */
    private static class Inner{
        private static PopHintUtil popHintUtil = new PopHintUtil();
    }

    public static PopHintUtil get(){
        return Inner.popHintUtil;
    }

    public boolean isAlreadyShowPop() {
        return alreadyShowPop;
    }

    public void setAlreadyShowPop(boolean alreadyShowPop) {
        this.alreadyShowPop = alreadyShowPop;
    }

    /*
     * 显示赛季等级或排行弹框
     */
    public void showSeasonPop(final Application application,final Function<Boolean,Void> function) {
        // A signed-out account gets false right away and no network call is made.
        if(!Account.getExistedInstance().isLocalAccountSignin(application)) {
            function.apply(false);
            return;
        }

        new GetSeasonController().getSeason(new GetSeasonController.GetSeasonCallback() {
            @Override
            public void onSuccess(SeasonData seasonData) {
                boolean result = false;
                if(seasonData == null) {
                    function.apply(result);
                    return;
                }
                // Level wins over rank: when both are present only the level screen opens. The
                // callback gets true before the activity is started. It gets false when both are
                // null.
                SeasonLevel level = seasonData.getLevel();
                SeasonRank rank = seasonData.getRank();
                //显示等级信息
                if(level!=null) {
                    result = true;
                    function.apply(result);
                    showLevel(application,level);
                    return;
                }
                //显示排行信息
                if(rank!=null) {
                    result = true;
                    function.apply(result);
                    showRank(application,rank);
                    return;
                }
                function.apply(result);
            }

            @Override
            public void onFail(String msg, int errorCode) {
                // Failure is reported only as false; msg and errorCode are not passed on.
                function.apply(false);
            }
        },application);

    }

    private void showLevel(Application application,SeasonLevel level) {
        PopLevelActivity.actionStart(application,level);
    }

    private void showRank(Application application,SeasonRank rank) {
        PopRankActivity.actionStart(application,rank);
    }

    public void showPop(final Application application) {
        if(!Account.getExistedInstance().isLocalAccountSignin(application)) {
            return;
        }
        // The flag is set before the request is even built, so an encoding failure below still
        // leaves it true.
        setAlreadyShowPop(true);
        GetPopController getPopController = new GetPopController();
        String codeStr = null;
        try {
            JSONObject request = new JSONObject();
            request.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID,application));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request", request);

            // The game id comes from preferences here, whereas NetActionController takes it as a
            // parameter.
            jsonObject.put("sdkInfo", DataUtils.getSDKInfo(preferebceManager.getGameId(), application));
            codeStr = DataUtils.strCode(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeStr)) {
            return;
        }

        getPopController.getEventDialog(application, codeStr, new GetPopController.GetPopDialogCallback() {
            @Override
            public void getEventDialogResult(boolean isSuccess, String msg, PopDialogInfo dialogInfo) {
                // Nothing happens when isSuccess is false. On success, dialogInfo is dereferenced
                // without a null check, and the order is payActivity, then coupon, then gift, so
                // only the first non-null list is shown.
                if(isSuccess) {
                    if (dialogInfo.payActivity!=null) {
                        showAnnouncement(application,dialogInfo.payActivity);
                    } else if(dialogInfo.coupon!=null) {
                        showVoucher(application,dialogInfo.coupon);
                    } else if(dialogInfo.gift!=null) {
                        showGift(application,dialogInfo.gift);
                    } else {
                        Log.e(TAG, "getEventDialogResult:没有活动数据 ");
                    }
                }
            }
        });
    }

    private void showAnnouncement(Application application,List<PayActivityInfo> activities) {
        // Sign-in is checked again because this runs from the request callback, after the earlier
        // check in showPop.
        if(!Account.getExistedInstance().isLocalAccountSignin(application)) {
            return;
        }
        // The show time is stored before the activity starts, so it is recorded even if the launch
        // fails.
        preferebceManager.setHasAnnounceDialog(System.currentTimeMillis());
        PopAnnouncementActivity.actionStart(application,activities);
    }

    private void showVoucher(Application application,List<Couponnfo> couponnfos) {
        if(!Account.getExistedInstance().isLocalAccountSignin(application)) {
            return;
        }
        preferebceManager.setHasVoucherDialog(System.currentTimeMillis());
        PopVoucherActivity.actionStart(application,couponnfos);
    }

    private void showGift(Application application,List<Giftinfo> giftinfo) {
        if(!Account.getExistedInstance().isLocalAccountSignin(application)) {
            return;
        }
        preferebceManager.setHasGiftDialog(System.currentTimeMillis());
        PopGiftActivity.actionStart(application,giftinfo);
    }

    /**
     * Returns 1 when the timestamp falls on the current calendar date in the default time zone,
     * otherwise 0. A time of 23:50 yesterday gives 0 even if it was ten minutes ago.
     */
    private int isToday(long hasShowPopTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(hasShowPopTime);
        int hasShowYear = calendar.get(Calendar.YEAR);
        int hasShowMonth = calendar.get(Calendar.MONTH);
        int hasShowDay = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        return hasShowYear == nowYear&&nowMonth == hasShowMonth &&nowDay == hasShowDay ? 1 : 0;
    }
}
