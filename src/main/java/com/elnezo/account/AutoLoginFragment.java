/*
 * Runs an automatic sign-in while a waiting dialog is shown. On start it posts
 * ProgressDialogEvent, then signs in through SignInController, using stored cookies by default or,
 * when the arguments set isCookieLogin to false, a token and passid from the same arguments. When
 * the sign-in callback fires it records the outcome and posts an AutoSigninEvent carrying the
 * success flag.
 */
package com.elnezo.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnezo.account.model.event.AutoSigninEvent;
import com.elnezo.account.model.event.ProgressDialogEvent;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * 自动登录fragment
 */
public class AutoLoginFragment extends BaseFragment {

    private TextView tv_account_name;
    private LinearLayout tv_switch_account;
    private boolean isMinTimeGone = false;
    private boolean isSigninOver = false;
    private boolean isSigninSuccess = false;
    private int minTime = 3000;
    /**
     * Marks the minimum time as passed and calls autoSigninOver, which still posts only once
     * sign-in has finished.
     */
    private Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            isMinTimeGone = true;
            autoSigninOver();
        }
    };

    private SignInController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_auto_login"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 弹出等待框
        ProgressDialogEvent progressDialogEvent = new ProgressDialogEvent();
        EventBus.getDefault().post(progressDialogEvent);

        controller = new SignInController(getActivity().getApplicationContext());
        boolean isCookieLogin = true;
        Bundle args = getArguments();
        // With no arguments the cookie path is used.
        if (args != null) {
            isCookieLogin = args.getBoolean("isCookieLogin", true);
        }

        if (isCookieLogin) {
            controller.signInAuto(new BaseController.SigninCallBack() {
                @Override
                public void callback(boolean result, String errorcode) {
                    isSigninOver = true;
                    isSigninSuccess = result;
                    autoSigninOver();
                }
            });
        } else {// 二次自动登录，需要校验token值的方式
            // args cannot be null here, because isCookieLogin can only become false when it is
            // read from args. A missing token or passid arrives as null.
            String token = args.getString("token");
            String passid = args.getString("passid");
            controller.signInAutoWithToken(token, passid, new BaseController.SigninCallBack() {
                @Override
                public void callback(boolean result, String errormsg) {
                    isSigninOver = true;
                    isSigninSuccess = result;
                    autoSigninOver();
                }
            });
        }
    }

    /**
     * Posts only after a sign-in callback has set isSigninOver; the event carries that callback's
     * boolean result.
     */
    private void autoSigninOver() {
        if (isSigninOver) {
            AutoSigninEvent event = new AutoSigninEvent();
            event.success = isSigninSuccess;
            EventBus.getDefault().post(event);
        }
    }

}
