/*
 * A three-step state machine drives the page. The step field picks the tip, the phone field's
 * state and which BindTelController call each of the two buttons makes, and the submit callback
 * moves it on. It goes from the old-phone check to the edit step, holding validata for the new
 * phone's code request. A main-thread Handler runs a 60-second resend countdown on the send
 * button.
 */
package com.elnezo.account.floating.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.BaseController;
import com.elnezo.account.MainDialogFragment;
import com.elnezo.account.floating.BindTelController;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.BindPhoneSuccessEvent;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * The bind-phone page. Without a bound phone: a code to the new phone, then bind. With one: a code
 * to the bound phone and its check, then a code to the new phone (carrying the checked code as
 * validata) and the change. On success the phone is stored locally (phone number and has-phone) and
 * BindPhoneSuccessEvent is posted; inside the sign-in dialog the sign-in window then closes,
 * elsewhere the page is left.
 */
public class BindTelFragment extends BackHandledFragment {

    /**
     * STEP_BIND is the start without a bound phone and STEP_VERIFY_OLD the start with one;
     * STEP_EDIT is reached only after the old phone's code is accepted.
     */
    private static final int STEP_BIND = 0;
    private static final int STEP_VERIFY_OLD = 1;
    private static final int STEP_EDIT = 2;
    private static final int COUNT_DOWN_SECONDS = 60;

    private BindTelController controller;
    /**
     * Bound to the main looper, so countDown's view updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView tvTip;
    private EditText etTel;
    private EditText etCode;
    private TextView tvSendCode;
    private TextView tvError;
    private TextView tvSubmit;

    private int step;
    /** The bound phone's code once the server accepted it; sent with the new phone's code request. */
    private String validata;
    /**
     * Seconds still shown on the send button; only meaningful while countDown is posted.
     */
    private int secondsLeft;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Traced from startCountDown: 60 is shown, and each tick one second later shows 59, 58
            // and so on. The tick that reaches 0 calls stopCountDown instead, so resending is
            // possible again about 60 seconds after the code was sent.
            secondsLeft--;
            if (secondsLeft > 0) {
                tvSendCode.setText(secondsLeft + "秒后重发");
                handler.postDelayed(this, 1000);
            } else {
                stopCountDown();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Utils.getLayout(getActivity(), "fragment_bind_tel"), container, false);
        tvTip = view.findViewById(Utils.getId(getActivity(), "tv_bind_tip"));
        etTel = view.findViewById(Utils.getId(getActivity(), "et_bind_tel"));
        etCode = view.findViewById(Utils.getId(getActivity(), "et_bind_code"));
        tvSendCode = view.findViewById(Utils.getId(getActivity(), "tv_bind_send_code"));
        tvError = view.findViewById(Utils.getId(getActivity(), "tv_bind_error"));
        tvSubmit = view.findViewById(Utils.getId(getActivity(), "tv_bind_submit"));

        // Built with the application context rather than the activity.
        controller = new BindTelController(getActivity().getApplicationContext());
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The stored has-phone flag picks the first step, so a player with a bound phone must pass
        // the old-phone check before changing it.
        showStep(Account.getExistedInstance().hasPhone(getActivity()) ? STEP_VERIFY_OLD : STEP_BIND);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this a pending tick would touch the destroyed view's button.
        handler.removeCallbacks(countDown);
        super.onDestroyView();
    }

    private void showStep(int newStep) {
        step = newStep;
        // Every step change cancels a running countdown and re-enables the send button, so the new
        // phone can be sent a code at once.
        stopCountDown();
        etCode.setText("");
        tvError.setVisibility(View.GONE);
        if (step == STEP_VERIFY_OLD) {
            String tel = Account.getExistedInstance().getUserInfo(Account.INFOKEY_PHONENUMBER, getActivity());
            tvTip.setText("已绑定手机，请先验证原手机号");
            // Shows the stored number masked and locked; sendVerifyCode and checkVerifyCode take
            // no number, so this text is never sent.
            etTel.setText(mask(tel));
            etTel.setEnabled(false);
            tvSubmit.setText("下一步");
        } else {
            tvTip.setText(step == STEP_EDIT ? "请输入新的手机号" : "绑定手机后，可用手机号登录并找回密码");
            etTel.setText("");
            etTel.setEnabled(true);
            tvSubmit.setText(step == STEP_EDIT ? "确认修改" : "绑定");
        }
    }

    private void sendCode() {
        final String tel = etTel.getText().toString().trim();
        // In STEP_VERIFY_OLD the field's masked text is not used, so an empty field is accepted
        // there.
        if (step != STEP_VERIFY_OLD && TextUtils.isEmpty(tel)) {
            showError("请输入手机号");
            return;
        }
        // Disabled while the request is out; on success startCountDown keeps it off, and on
        // failure it is turned back on.
        tvSendCode.setEnabled(false);
        BaseController.SigninCallBack callBack = new BaseController.SigninCallBack() {
            @Override
            public void callback(boolean success, String msg) {
                // The answer can come after the page was removed; its views and activity are then
                // not touched.
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    tvError.setVisibility(View.GONE);
                    toast(msg);
                    startCountDown();
                } else {
                    tvSendCode.setEnabled(true);
                    showError(msg);
                }
            }
        };
        if (step == STEP_BIND) {
            controller.sendBindCode(tel, callBack);
        } else if (step == STEP_VERIFY_OLD) {
            controller.sendVerifyCode(callBack);
        } else {
            controller.sendEditCode(tel, validata, callBack);
        }
    }

    private void submit() {
        final String tel = etTel.getText().toString().trim();
        final String code = etCode.getText().toString().trim();
        if (step != STEP_VERIFY_OLD && TextUtils.isEmpty(tel)) {
            showError("请输入手机号");
            return;
        }
        // A code is needed in every step, including the old-phone check.
        if (TextUtils.isEmpty(code)) {
            showError("请输入验证码");
            return;
        }
        tvSubmit.setEnabled(false);
        BaseController.SigninCallBack callBack = new BaseController.SigninCallBack() {
            @Override
            public void callback(boolean success, String msg) {
                if (!isAdded()) {
                    return;
                }
                // Re-enabled on every answer, so a failed attempt can be submitted again.
                tvSubmit.setEnabled(true);
                if (!success) {
                    showError(msg);
                } else if (step == STEP_VERIFY_OLD) {
                    // Keeps the code the server just accepted. showStep clears the code field, so
                    // the value is taken from what was read when submit was pressed.
                    validata = code;
                    showStep(STEP_EDIT);
                } else {
                    // Both STEP_BIND and STEP_EDIT end here with the number typed in the field.
                    onBound(tel, msg);
                }
            }
        };
        if (step == STEP_BIND) {
            controller.bindTel(tel, code, callBack);
        } else if (step == STEP_VERIFY_OLD) {
            controller.checkVerifyCode(code, callBack);
        } else {
            controller.editTel(tel, code, callBack);
        }
    }

    private void onBound(String tel, String msg) {
        // The local account is updated before the event is posted, so subscribers that read the
        // account see the new number and has-phone flag.
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_PHONENUMBER, tel, getActivity());
        Account.getExistedInstance().setUserInfo(Account.INFOKEY_HASPHONE, "1", getActivity());
        toast(msg);
        EventBus.getDefault().post(new BindPhoneSuccessEvent());
        if (getParentFragment() instanceof MainDialogFragment) {
            EventBus.getDefault().post(new CloseEvent());
        } else {
            getActivity().onBackPressed();
        }
    }

    private void startCountDown() {
        secondsLeft = COUNT_DOWN_SECONDS;
        tvSendCode.setEnabled(false);
        tvSendCode.setText(secondsLeft + "秒后重发");
        handler.postDelayed(countDown, 1000);
    }

    private void stopCountDown() {
        handler.removeCallbacks(countDown);
        tvSendCode.setEnabled(true);
        tvSendCode.setText("获取验证码");
    }

    private void showError(String msg) {
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
    }

    private void toast(String msg) {
        // Empty or null messages from the server show no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An 11-character number keeps its first three and last four characters, e.g. 12345678901
     * becomes 123****8901; null or any other length is returned unchanged.
     */
    private static String mask(String tel) {
        return tel != null && tel.length() == 11 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel;
    }
}
