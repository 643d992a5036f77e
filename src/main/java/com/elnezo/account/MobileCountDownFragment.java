/*
 * Page for entering a six-digit SMS code sent to a given mobile number. It shows the number and
 * runs a 60-second resend countdown driven by Handler messages. Tapping resend first asks
 * SignInByMsgCodeController whether a graphic captcha is needed, and either posts ShowGraphicEvent
 * or sends a new code. When six digits are typed, it calls loginByMsgCode and posts the outcome on
 * EventBus. setMobile supplies the number before onActivityCreated shows it; to reuse a visible
 * page, call changeData and then setMobile.
 */
package com.elnezo.account;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.MainDialogEvent;
import com.elnezo.account.model.event.ProgressDialogEvent;
import com.elnezo.account.model.event.ShowGraphicEvent;
import com.elnezo.account.model.event.SignInResultEvent;
import com.elnezo.account.model.event.SignUpBackToSignInEvent;
import com.elnezo.util.Utils;
import com.elnezo.view.VerificationAction;
import com.elnezo.view.VerificationCodeEditText;

import de.greenrobot.event.EventBus;

public class MobileCountDownFragment extends BaseFragment {

    /**
     * Seconds the countdown starts from.
     */
    private static final int GET_MSGCODE_LIMIT = 60;
    /**
     * Message what value for one countdown tick.
     */
    private static final int GET_MSGCODE_TIMER = 1;
    LinearLayout layout_phonenumber;
    /**
     * Number used for both sending and login. isShowCaptcha resets it from mobile before each
     * resend.
     */
    private String phonenumberEdit;
    /**
     * Captcha text from setMobile, passed along with each sendMsgCode request.
     */
    private String captchaCodeEdit;
    private String mobile;
    private TextView tv_mobile;

    private TextView tvContactTel;
    private TextView tvContactQq;

    private TextView tv_passwordError;
    private TextView tv_passwordErrorBlank;

    private TextView btnGetMsgCode;

    private SignInByMsgCodeController mMsgCodeController;

    private PreferebceManager manager;
    private String gameId;

    /**
     * Passed to the controller for both sending a code and signing in.
     */
    private boolean hasRegister = false;
    /**
     * Set by changeData. It makes the next setMobile refresh the page, and setMobile clears it
     * again.
     */
    private boolean isChange = false;

    private VerificationCodeEditText et_Verifycode;
    private ImageView ib_closebutton1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final int resId = Utils.getLayout(getActivity().getApplicationContext(), "fragment_mobile_count_down_signin_landscape");

        // No parent is passed, so the root's XML layout attributes are not applied. The container
        // supplies params when it adds the view, and initHeightAndWidthIsNeed then sets their
        // width.
        return inflater.inflate(resId, null);
    }

    /**
     * If the fragment is not added, or changeData was not called first, this only stores the
     * values, and onActivityCreated shows them later.
     */
    public void setMobile(String mobile, String captchaCode, boolean hasRegister) {
        this.mobile = mobile;
        this.phonenumberEdit=mobile;
        this.captchaCodeEdit=captchaCode;
        this.hasRegister = hasRegister;
        if (isAdded() && isChange){
            tv_mobile.setText(mobile);
            getCapCode();
            et_Verifycode.setText("");
            // Any pending tick is removed before restarting. Otherwise two message chains would
            // each decrement mSec, and the count would drop by two each second.
            mHandler.removeMessages(GET_MSGCODE_TIMER);
            startTimer();
            isChange=false;
        }
    }

    public void changeData(){
        isChange = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public MobileCountDownFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built with the application context, so activities the controller starts must use
        // FLAG_ACTIVITY_NEW_TASK.
        mMsgCodeController = new SignInByMsgCodeController(getActivity().getApplicationContext());
        // Runs here because the view already exists after onCreateView.
        initHeightAndWidthIsNeed();
        initView();
        getCapCode();
        tv_mobile.setText(mobile);
        // The countdown starts as soon as the page shows, without this page sending a code.
        mHandler.removeMessages(GET_MSGCODE_TIMER);
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    private void initView() {
        manager = new PreferebceManager(getActivity());
        gameId = manager.getGameId();
        btnGetMsgCode = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_re_msgcode"));
        tv_mobile = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_mobile"));
        layout_phonenumber = (LinearLayout) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "ll_phonenumber"));

        tvContactTel = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_contact_tel"));
        tvContactQq = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_contact_qq"));

        et_Verifycode = (VerificationCodeEditText) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "et_verifycode_input"));
        et_Verifycode.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onInputCompleted(CharSequence verCode) {
                // Login fires only at exactly six characters.
                if (verCode.length() == 6) {
                    login(verCode.toString());
                }

            }

            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // On API 28 and lower, the keyboard is told to skip the fullscreen extract UI and to show
        // a Done action.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            et_Verifycode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }

        tv_passwordError = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_passworderror"));
        tv_passwordErrorBlank = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_passworderror_blank"));

        btnGetMsgCode.setOnClickListener(onClickListener);

        Bundle args = getArguments();
        if (args != null) {
            args.getBoolean("canBack", false);
        }

        ib_closebutton1 = (ImageView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "ib_closebutton1"));
        // Closing removes this fragment through its parent's child manager, so it must be hosted
        // as a child fragment. It then posts SignUpBackToSignInEvent.
        ib_closebutton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCurrentFragment();
                SignUpBackToSignInEvent event = new SignUpBackToSignInEvent();
                EventBus.getDefault().post(event);
            }
        });
        tvContactQq.setText(manager.getQQ());
        tvContactTel.setText(manager.getTelephone());
    }

    private void closeCurrentFragment() {
        FragmentManager manager = getParentFragment().getChildFragmentManager();
        manager.beginTransaction().remove(this).commit();

    }

    private void getCapCode(){
    }

    /**
     * Built with no Looper, so it uses the looper of the thread that creates the fragment. Each
     * tick decrements mSec, shows it through the "fetch_msgcode_re_tip" format, and reposts after
     * 1000 ms until mSec reaches 0. For example, 60 shows 59 after one second, and at 0 stopTimer
     * replaces the text.
     */
    private Handler mHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_MSGCODE_TIMER) {
                // A tick that arrives after detachment does not repost, so the chain ends.
                if (!isAdded() || btnGetMsgCode==null) {
                    return;
                }
                mSec--;
                btnGetMsgCode.setText(getString(Utils.getString(getActivity().getApplicationContext(), "fetch_msgcode_re_tip"), mSec));

                if (mSec > 0) {
                    mHandler.sendEmptyMessageDelayed(GET_MSGCODE_TIMER, 1000);
                } else {
                    stopTimer();
                }
            }
        }
    };
    /**
     * Seconds left. startTimer sets it and only the handler decreases it.
     */
    private int mSec;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == btnGetMsgCode.getId()) {
                isShowCaptcha();
            }
        }
    };

    /**
     * Locks the input and button while the controller checks the number. If a captcha is needed,
     * it unlocks them and posts ShowGraphicEvent(mobile, 1) so another screen can collect the
     * captcha. If not, it sends the code. On failure it shows the error and unlocks. Replies that
     * arrive after detachment are ignored.
     */
    private void isShowCaptcha(){
        phonenumberEdit=mobile;
        setEnableEdit(false);
        showError(null);
        btnGetMsgCode.setEnabled(false);
        btnGetMsgCode.setText("验证中...");
        mMsgCodeController.isShowCaptcha(phonenumberEdit, new SignInByMsgCodeController.VerifyIsShowCaptchaCallBack() {
            @Override
            public void callback(boolean success, String errorMsg, boolean isShowCaptcha) {
                if (isAdded()) {
                    if (success) {
                        if (isShowCaptcha) {
                            et_Verifycode.setText("");
                            setEnableEdit(true);
                            btnGetMsgCode.setEnabled(true);
                            btnGetMsgCode.setText("重新发送");
                            EventBus.getDefault().post(new ShowGraphicEvent(mobile, 1));
                        }else {
                            fetchMsgCode();
                        }

                    } else {
                        et_Verifycode.setText("");
                        showError(errorMsg);

                        getCapCode();

                        setEnableEdit(true);
                        btnGetMsgCode.setEnabled(true);
                        btnGetMsgCode.setText("重新发送");
                    }
                }

            }
        });
    }

    private void setEnableEdit(boolean enable) {
        et_Verifycode.setEnabled(enable);

    }

    /**
     * Resets the count to 60, disables the button and schedules the first tick one second later.
     */
    private void startTimer() {
        mSec = GET_MSGCODE_LIMIT;

        btnGetMsgCode.setEnabled(false);
        btnGetMsgCode.setText(getString(Utils.getString(getActivity().getApplicationContext(), "fetch_msgcode_re_tip"), mSec));

        mHandler.sendEmptyMessageDelayed(GET_MSGCODE_TIMER, 1000);
    }

    /**
     * Re-enables the button and shows the "forgot_security_re_code" text instead of the count.
     */
    private void stopTimer() {
        btnGetMsgCode.setEnabled(true);
        btnGetMsgCode.setText(Utils.getString(getActivity().getApplicationContext(), "forgot_security_re_code"));
    }

    /**
     * Records a "request" statistic on page "verificationcode" before sending. A successful send
     * restarts the 60-second countdown. A failed one restores the button and shows the error.
     */
    private void fetchMsgCode() {
        StatisticEvent statisticEvent = new StatisticEvent.Builder()
                .setActionId("request")
                .setPageName("verificationcode")
                .build();
        StatisticSpec.sendNewEvent(statisticEvent);
        mMsgCodeController.sendMsgCode(phonenumberEdit, captchaCodeEdit,hasRegister, new Request2345CallBack() {
            @Override
            public void callback(boolean success, String errorMsg) {
                // A reply that comes after the page was closed has no views left to show it in.
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    startTimer();
                    setEnableEdit(true);
                } else {
                    getCapCode();
                    setEnableEdit(true);
                    btnGetMsgCode.setEnabled(true);
                    btnGetMsgCode.setText(Utils.getString(getActivity().getApplicationContext(), "forgot_security_re_code"));
                    showError(errorMsg);
                }
            }
        });
    }

    /**
     * Posts ProgressDialogEvent for whoever shows the progress dialog, and clears any error shown.
     */
    private void showProgress() {
        ProgressDialogEvent event = new ProgressDialogEvent();
        EventBus.getDefault().post(event);
        showError(null);
    }

    private void signIn() {

    }

    private void login(String msgCode) {
        // Returns without a request or any event when the controller is not built yet, there is no
        // number, or the code is empty.
        if (mMsgCodeController == null || phonenumberEdit == null || TextUtils.isEmpty(msgCode)) return;
        mMsgCodeController.loginByMsgCode(phonenumberEdit,msgCode, hasRegister,new BaseController.SigninCallBack() {

            @Override
            public void callback(boolean success, String errorMsg) {

                // MainDialogEvent and the "success" statistic event with the game id are both sent
                // for every reply, failures included.
                MainDialogEvent event = new MainDialogEvent();
                event.success = success;
                EventBus.getDefault().post(event);

                StatisticEvent statisticEvent = new StatisticEvent.Builder()
                        .setActionId("success")
                        .setPageName("phoneregistration")
                        .setColumn1(gameId)
                        .build();
                StatisticSpec.sendNewEvent(statisticEvent);

                // The success path touches no views, so it posts SignInResultEvent without
                // checking isAdded. The failure path toasts and shows the error only while
                // attached.
                if (success) {
                    SignInResultEvent event_1 = new SignInResultEvent();
                    event_1.success = success;
                    EventBus.getDefault().post(event_1);
                } else {
                    FragmentActivity activity = getActivity();
                    if (!isAdded() || activity == null) {
                        return;
                    }

                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    showError(errorMsg);
                }
            }
        });
    }

    private void showError(String error) {
        // Null or empty text hides the error and shows the blank placeholder view in its place.
        if (!TextUtils.isEmpty(error)) {
            tv_passwordError.setText(error);
            tv_passwordError.setVisibility(View.VISIBLE);
            tv_passwordErrorBlank.setVisibility(View.GONE);
        } else {
            tv_passwordError.setText("");
            tv_passwordError.setVisibility(View.GONE);
            tv_passwordErrorBlank.setVisibility(View.VISIBLE);
        }
    }

    protected void showToast(String toast) {
        // Empty text shows nothing. The toast uses the application context and a long duration.
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(getActivity().getApplicationContext(), toast, Toast.LENGTH_LONG).show();
        }
    }
}
