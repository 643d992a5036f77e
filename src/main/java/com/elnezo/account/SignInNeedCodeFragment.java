/*
 * Runs the captcha step of SMS sign-in. It loads a captcha image, and when the button is pressed
 * it verifies the phone number from setMobile together with the typed captcha. If that passes, it
 * requests the SMS code. On success the fragment removes itself from the parent's child fragment
 * manager and posts a ShowMobileCodeEvent. On any failure it clears the input, loads a new captcha
 * and re-enables the button. All network work goes through SignInByMsgCodeController, which
 * onActivityCreated creates. Callbacks check isAdded() before touching views.
 */
package com.elnezo.account;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.MainDialogEvent;
import com.elnezo.account.model.event.ProgressDialogEvent;
import com.elnezo.account.model.event.ShowMobileCodeEvent;
import com.elnezo.account.model.event.SignInResultEvent;
import com.elnezo.account.model.event.SignUpBackToSignInEvent;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

public class SignInNeedCodeFragment extends BaseFragment {
    private EditText et_Verifycode;
    private TextView tv_passwordError;
    private TextView tv_passwordErrorBlank;
    private ImageView ic_verifycode;
    private TextView btnGetMsgCode; //获取短信验证码

    private LinearLayout layout_msgcode;
    LinearLayout layout_phonenumber;
    private LinearLayout layout_Verifycode;

    /**
     * What value of the countdown Handler messages; LIMIT is the number of one-second ticks the
     * countdown starts from.
     */
    private static final int GET_MSGCODE_TIMER = 1;
    private static final int GET_MSGCODE_LIMIT = 60;
    /**
     * Seconds left in the countdown, shown on btnGetMsgCode and decremented once per tick.
     */
    private int mSec;
    private PreferebceManager manager;

    /**
     * Phone number supplied through setMobile; verifyPhoneNumber reads it instead of reading an
     * input field.
     */
    private String mobile;

    /**
     * Snapshots taken when verification starts. fetchMsgCode and the ShowMobileCodeEvent reuse
     * them, so the SMS request carries the same number and captcha that were verified.
     */
    private String phonenumberEdit;
    private String captchaCodeEdit;

    private ImageView ib_closebutton1;
    /**
     * Set from the verify callback before fetchMsgCode runs; it is passed on to sendMsgCode,
     * loginByMsgCode and the event.
     */
    private boolean hasRegister = false;
    private SignInByMsgCodeController mMsgCodeController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name through Utils.getLayout and inflated with no parent.
        return inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(),
                "fragment_need_signin_landscape"), null);
    }

    /**
     * Before the fragment is attached this only stores the number, and onActivityCreated loads the
     * captcha later. Once attached it also loads a new captcha, clears the typed code and drops
     * pending countdown ticks, which ends any running countdown.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
        if(isAdded()) {
            getCapCode();
            et_Verifycode.setText("");
            mHandler.removeMessages(GET_MSGCODE_TIMER);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be created before initView and getCapCode, since both the click listener and the
        // captcha request use it.
        this.mMsgCodeController = new SignInByMsgCodeController(getActivity().getApplicationContext());
        initHeightAndWidthIsNeed();
        initView();
        getCapCode();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // Every view is looked up by name with Utils.getId rather than through generated ids.
        manager = new PreferebceManager(getActivity());
        layout_msgcode = (LinearLayout) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "ll_msgcode"));
        btnGetMsgCode = (TextView) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "btn_get_msgcode"));

        layout_phonenumber = (LinearLayout) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "ll_phonenumber"));

        layout_Verifycode = (LinearLayout) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "ll_verifycode"));
        et_Verifycode = (EditText) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "et_verifycode"));
        ic_verifycode = (ImageView) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "ic_verifycode"));

        tv_passwordError = (TextView) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "tv_passworderror"));
        tv_passwordErrorBlank = (TextView) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "tv_passworderror_blank"));
        // On API 28 and below the code field gets IME_ACTION_DONE and skips the full-screen
        // extract editor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            et_Verifycode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }

        btnGetMsgCode.setOnClickListener(onClickListener);
        ic_verifycode.setOnClickListener(onClickListener);

        boolean canBack = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            canBack = bundle.getBoolean("canBack", false);
        }

        ib_closebutton1 = (ImageView) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "ib_closebutton1"));
        // Closing removes this fragment from the parent's child manager and posts
        // SignUpBackToSignInEvent. getParentFragment() is dereferenced, so the fragment has to be
        // hosted as a child fragment.
        ib_closebutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragment().getChildFragmentManager().
                        beginTransaction().remove(SignInNeedCodeFragment.this).commit();
                SignUpBackToSignInEvent event = new SignUpBackToSignInEvent();
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * One listener serves both views and tells them apart by id. Tapping the captcha image reloads
     * the captcha; tapping the button starts verification.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if(id == ic_verifycode.getId()){
                getCapCode();
            } else if (id == btnGetMsgCode.getId()) {
                verifyPhoneNumber();
            }
        }
    };

    /**
     * An empty mobile only shows a toast and leaves the controls enabled. Otherwise it disables
     * the code field and the button, labels the button as sending, and calls the controller. The
     * typed captcha is sent as is, even when empty.
     */
    private void verifyPhoneNumber() {
        phonenumberEdit = mobile;
        captchaCodeEdit = et_Verifycode.getText().toString();

        if(TextUtils.isEmpty(phonenumberEdit)){
            showError("请输入手机号");
        }else {
            setEnableEdit(false);
            btnGetMsgCode.setEnabled(false);
            btnGetMsgCode.setText("发送中");
            mMsgCodeController.verifyPhoneNumber(phonenumberEdit, captchaCodeEdit,
                    new SignInByMsgCodeController.VerifyPhoneNumberCallBack() {
                        @Override
                        public void callback(boolean success, String msg, boolean hasRegister) {
                            // A result that arrives after the fragment is detached is dropped, so
                            // no views are touched.
                            if(isAdded()) {
                                if (success) {
                                    // Stored first, because fetchMsgCode reads the field when it
                                    // builds the SMS request.
                                    SignInNeedCodeFragment.this.hasRegister = hasRegister;
                                    fetchMsgCode();
                                } else {
                                    //校验失败：清空输入框，显示错误信息，并重新getCapCode
                                    et_Verifycode.setText("");
                                    showError(msg);
                                    getCapCode();

                                    // Re-enables the controls that verifyPhoneNumber disabled and
                                    // restores the button's next-step label.
                                    setEnableEdit(true);
                                    btnGetMsgCode.setEnabled(true);
                                    btnGetMsgCode.setText("下一步");
                                }
                            }
                        }
                    });
        }
    }

    private void setEnableEdit(boolean enable){
        et_Verifycode.setEnabled(enable);
    }

    /**
     * Starts at 60 and schedules the first tick one second later. The Handler then counts down: 59
     * after the first tick and 0 after the sixtieth, which calls stopTimer.
     */
    private void startTimer() {
        mSec = GET_MSGCODE_LIMIT;
        btnGetMsgCode.setEnabled(false);
        btnGetMsgCode.setText(getString(Utils.getString(getActivity().getApplicationContext(),
                        "fetch_msgcode_re_tip"),
                mSec));
        mHandler.sendEmptyMessageDelayed(GET_MSGCODE_TIMER, 1000);
    }

    /**
     * Re-enables the button and shows the resend label from string resources.
     */
    private void stopTimer() {
        btnGetMsgCode.setEnabled(true);
        btnGetMsgCode.setText(Utils.getString(getActivity().getApplicationContext(),
                "forgot_security_re_code"));
    }

    /**
     * Sends a statistics event, then requests the SMS code with the snapshot number, captcha and
     * hasRegister.
     */
    private void fetchMsgCode() {
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                .setActionId("request")
                .setPageName("verificationcode")
                .build());

        this.mMsgCodeController.sendMsgCode(phonenumberEdit, captchaCodeEdit, hasRegister, new Request2345CallBack() {
            @Override
            public void callback(boolean success, String msg) {
                // The step was closed while the request ran: nothing is left to hand over or show.
                if (!isAdded()) {
                    return;
                }
                if(success){
                    // Before handing over, it calls changeData on a MobileCountDownFragment if one
                    // is found under MainDialogFragment.SIGN_INPUT_CODE. It then removes this step
                    // and posts the event carrying the verified values.
                    FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    Fragment fragment = fragmentManager.findFragmentByTag(MainDialogFragment.SIGN_INPUT_CODE);
                    if(fragment != null && fragment instanceof MobileCountDownFragment){
                        ((MobileCountDownFragment)fragment).changeData();
                    }
                    transaction.remove(SignInNeedCodeFragment.this).commit();

                    setEnableEdit(true);

                    ShowMobileCodeEvent event = new ShowMobileCodeEvent(
                            SignInNeedCodeFragment.this.mobile,
                            SignInNeedCodeFragment.this.captchaCodeEdit,
                            SignInNeedCodeFragment.this.hasRegister);
                    EventBus.getDefault().post(event);
                }else {
                    // A failed send is handled like a failed verify: clear, reload the captcha,
                    // restore the button, then toast the message.
                    et_Verifycode.setText("");
                    getCapCode();

                    setEnableEdit(true);
                    btnGetMsgCode.setEnabled(true);
                    btnGetMsgCode.setText("下一步");

                    showError(msg);
                }
            }
        });
    }

    /**
     * Copies mobile and the typed text into the snapshot fields without sending any request.
     */
    private void signIn() {
        phonenumberEdit = mobile;
        captchaCodeEdit = et_Verifycode.getText().toString();
    }

    /**
     * Posts a ProgressDialogEvent; showError(null) shows nothing, because empty messages are
     * ignored.
     */
    private void showProgress() {
        ProgressDialogEvent event = new ProgressDialogEvent();
        EventBus.getDefault().post(event);
        showError(null);
    }

    /**
     * Returns without calling back if there is no controller, no verified phone number, or an
     * empty code. The callback always posts a MainDialogEvent with the result. A success adds a
     * SignInResultEvent; a failure clears the field, reloads the captcha and shows msg.
     */
    private void login(String verifyCode) {
        if(mMsgCodeController == null || phonenumberEdit== null || TextUtils.isEmpty(verifyCode)){
            return;
        }

        mMsgCodeController.loginByMsgCode(this.phonenumberEdit, verifyCode, this.hasRegister, new BaseController.SigninCallBack() {
            @Override
            public void callback(boolean success, String msg) {
                MainDialogEvent mainEvent = new MainDialogEvent();
                mainEvent.success = success;
                EventBus.getDefault().post(mainEvent);

                if (success) {   // 登陆成功
                    SignInResultEvent event = new SignInResultEvent();
                    event.success = success;
                    EventBus.getDefault().post(event);
                } else {
                    //登录失败
                    et_Verifycode.setText("");
                    getCapCode();

                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    showError(msg);
                }
            }
        });
    }

    /**
     * Logs a statistics event, then asks the controller for a new image. A null bitmap, which is
     * what a failed request returns, leaves the previous image in place.
     */
    private void getCapCode() {
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                .setActionId("request")
                .setPageName("Captcha")
                .build());
        mMsgCodeController.getVerifyCode(new SignUpController.GetCapCodeCallBack() {
            @Override
            public void callback(Bitmap bitmap) {
                if (isAdded()) {
                    if (ic_verifycode == null) {
                        return;
                    }
                    if (bitmap != null) {
                        ic_verifycode.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    /**
     * Shows a short toast on the activity; null or empty messages are skipped.
     */
    private void showError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like showError, but uses the application context and a long toast.
     */
    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    ///////////////////////////// 定时器 ////////////////////////////////////////////////
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the looper of the thread that constructs the fragment. Each
            // tick stops quietly if the fragment is detached. Otherwise it decrements mSec,
            // updates the label and reschedules itself while mSec is above 0; at 0 it calls
            // stopTimer. Removing GET_MSGCODE_TIMER messages ends the chain.
            switch (msg.what) {
                case GET_MSGCODE_TIMER:
                    if(!isAdded() || btnGetMsgCode == null) {
                        return;
                    }
                    --mSec;
                    btnGetMsgCode.setText(getString(
                            Utils.getString(getActivity().getApplicationContext(),
                                    "fetch_msgcode_tip"),
                            mSec));
                    if (mSec > 0) {
                        mHandler.sendEmptyMessageDelayed(GET_MSGCODE_TIMER, 1000);
                    } else {
                        stopTimer();
                    }
                    break;
                default:
                    break;
            }
        }
    };
///////////////////////////// 定时器 ////////////////////////////////////////////////
}
