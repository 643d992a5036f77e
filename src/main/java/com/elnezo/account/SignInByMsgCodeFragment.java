/*
 * Drives the landscape phone-number sign-in screen. It checks the entered number, asks the
 * controller whether a graphic captcha is needed, verifies the number, requests an SMS code, and
 * passes each outcome to other screens by posting EventBus events. A tap on the next button or the
 * keyboard's next action enters goNext, which may first show a consent dialog. The chain then runs
 * isShowCaptcha, verifyPhoneNumber and fetchMsgCode, each started from the previous step's
 * asynchronous callback. The consent checkbox mirrors a static flag on MainDialogFragment that
 * other screens share, and a quick-register path gets an account from the controller, stores its
 * password encrypted and posts the result.
 */
package com.elnezo.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.elnezo.account.floating.person.StatisticEvent.Builder;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.DESUtils;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.MainDialogEvent;
import com.elnezo.account.model.event.ProgressDialogEvent;
import com.elnezo.account.model.event.QuickRegisterResultEvent;
import com.elnezo.account.model.event.ShowGraphicEvent;
import com.elnezo.account.model.event.ShowMobileCodeEvent;
import com.elnezo.account.model.event.ToSigninEvent;
import com.elnezo.http.DeviceUtils;
import com.elnezo.util.Function;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * 手机短信验证码登录界面
 */
public class SignInByMsgCodeFragment extends BaseFragment {
    private static final int GET_MSGCODE_LIMIT = 60;
    private static final int GET_MSGCODE_TIMER = 1;

    /**
     * Created in onActivityCreated with the application context. Every network step on this screen
     * goes through it, so it is null until then.
     */
    private SignInByMsgCodeController mMsgCodeController;
    private int mSec;

    RelativeLayout layout_phonenumber;

    /**
     * 注册
     */
    private TextView tv_tosignup;

    /**
     * 手机号输入框
     */
    private EditText et_phonenumber;

    /**
     * 手机号输入框删除按钮
     */
    private ImageButton ib_phonenumberCancel;
    /**
     * 获取短信验证按钮
     */
    private TextView tv_signin;

    /**
     * 用户名密码错误提示
     */
    private TextView tv_passwordError;

    /**
     * 显示空提示
     */
    private TextView tv_passwordErrorBlank;

    /**
     * 账号密码登录
     */
    private TextView tv_to_sign_pwd;

    /**
     * 协议
     */
    private TextView tv_agreementContent;
    private TextView tv_privacyContent;


    /**
     * 手机号
     */
    private String phonenumberEdit;
    /**
     * 图形验证码
     */
    private String captchaCodeEdit;

    private TextView tvContactQq;
    private TextView tvContactTel;
    private PreferebceManager manager;

    /**
     * Holds the current consent dialog so that a new one can dismiss the previous one before
     * replacing it.
     */
    private Dialog checkDialog;

    /**
     * Set from the verify-number callback and passed on to the SMS request and to
     * ShowMobileCodeEvent. It stays false until a verification succeeds.
     */
    private boolean hasRegister = false;
    private ImageView ibClosebutton1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at runtime through Utils.getLayout. With a null
        // parent, the root view's layout_ attributes are not applied.
        return inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_msgcode_signin_landscape"), null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The privacy flag is a static shared with other screens, so the checkbox is re-synced
        // each time this fragment becomes visible again.
        if (!hidden) {
            updateRbCheck();
        }
    }

    private void updateRbCheck() {
        // readCheck is assigned only in initView, so this guards calls that arrive before the
        // views are set up.
        if (null != readCheck) {
            readCheck.setChecked(MainDialogFragment.isPrivacyChecked);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller must exist before initView wires the listeners that call it. getView() is
        // already available at this point in the lifecycle.
        mMsgCodeController = new SignInByMsgCodeController(getActivity().getApplicationContext());
        initHeightAndWidthIsNeed();
        initView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // gameId is read once here and attached as column1 to the statistics events on this
        // screen, except the SMS request event.
        manager = new PreferebceManager(getActivity());
        gameId = manager.getGameId();
        tvContactTel = getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(),
                        "tv_contact_tel"));
        tvContactQq = getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(),
                        "tv_contact_qq"));
        ibClosebutton1 = getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(),
                        "ib_closebutton1"));
        layout_phonenumber = (RelativeLayout) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(),
                        "ll_phonenumber"));
        et_phonenumber = (EditText) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(),
                        "et_phonenumber"));
        // The field starts unfocused, so the selected-state highlight set by the focus listener
        // stays off until the user taps it.
        et_phonenumber.clearFocus();

        tvContactQq.setText(manager.getQQ());
        tvContactTel.setText(manager.getTelephone());

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Marks the surrounding layout as selected while the phone field has focus, so its
                // highlight follows the focus.
                if (v.getId() == et_phonenumber.getId()) {
                    layout_phonenumber.setSelected(hasFocus);
                }
            }
        };

        et_phonenumber.setOnFocusChangeListener(onFocusChangeListener);

        tv_signin = (TextView) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "tv_signin"));
        tv_passwordError = (TextView) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "tv_passworderror"));
        tv_passwordErrorBlank = (TextView) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "tv_passworderror_blank"));
        ib_phonenumberCancel = (ImageButton) getView().findViewById(
                Utils.getId(getActivity().getApplicationContext(), "ib_usercancel"));
        et_phonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text. INVISIBLE keeps its space in
                // the layout.
                if (s != null && s.length() > 0) {

                    ib_phonenumberCancel.setVisibility(View.VISIBLE);
                } else {
                    ib_phonenumberCancel.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_phonenumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the NEXT action is handled: it drops focus, hides the keyboard and runs the
                // same path as the next button. Other actions return false so the default handling
                // applies.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    et_phonenumber.clearFocus();
                    hideSoftInput();
                    goNext();
                    return true;
                }
                return false;
            }
        });

        tv_agreementContent = getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_agreement"));
        tv_agreementContent.setOnClickListener(onClickListener);
        tv_privacyContent = getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_privacy"));
        tv_privacyContent.setOnClickListener(onClickListener);
        readCheck = (CheckBox) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "readcheck"));
        tv_tosignup = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_tosignup"));
        tv_to_sign_pwd = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_to_sign_pwd"));
        tv_tosignup.setOnClickListener(onClickListener);
        tv_to_sign_pwd.setOnClickListener(onClickListener);
        // The button starts GONE even though the watcher later toggles VISIBLE and INVISIBLE, so
        // it takes no space until the first edit.
        ib_phonenumberCancel.setVisibility(View.GONE);
        ib_phonenumberCancel.setOnClickListener(onClickListener);
        tv_signin.setOnClickListener(onClickListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getBoolean("canBack", false);
        }
        // On Android 9 and below the keyboard action is forced to NEXT, which the editor listener
        // turns into goNext. NO_EXTRACT_UI stops the full-screen extract editor from taking over
        // in landscape.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            et_phonenumber.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        readCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes through to the shared static so that other screens and onHiddenChanged
                // see the same consent state.
                MainDialogFragment.isPrivacyChecked = isChecked;
            }
        });
        ibClosebutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a MainDialogFragment parent is dismissed, but the close statistic is sent
                // either way.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof MainDialogFragment) {
                    ((MainDialogFragment) parentFragment).dismissMain();
                }
                StatisticSpec.sendNewEvent(new Builder()
                        .setActionId("close")
                        .setPageName("phoneregistration")
                        .setColumn1(gameId)
                        .build());
            }
        });

        // Applies the shared consent flag once, now that readCheck exists.
        updateRbCheck();

    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the phone field's window token, so this must run while that view is attached.
        imm.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
    }

    private void goNext() {
        // The click statistic is sent before validation, so it also counts taps made with an empty
        // number.
        StatisticSpec.sendNewEvent(new Builder().setActionId("click")
                .setPageName("phoneregistration")
                .setMaterial("nextstep").setColumn1(gameId).build());

        // Stores the number in phonenumberEdit for the later steps and clears any captcha text
        // left from a previous attempt.
        String phone = phonenumberEdit = et_phonenumber.getText().toString();
        captchaCodeEdit = "";
        if (TextUtils.isEmpty(phone)) {
            showError("请输入手机号");
            return;
        }
        // Without consent, the warning dialog is shown. Its callback returns false, so after the
        // dialog's agree button ticks the box, the flow continues into isShowCaptcha.
        if (!readCheck.isChecked()) {
            createWarningDialog("", new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean aBoolean) {
                    return false;
                }
            });
        } else {
            isShowCaptcha();
        }
    }

    private String gameId;

    private CheckBox readCheck;

    private void isShowCaptcha() {
        // The number is re-read and re-checked here because this method is also entered from the
        // consent dialog. Any text of 11 or more characters passes; a 10-digit entry, for example,
        // is rejected with the format message.
        phonenumberEdit = et_phonenumber.getText().toString();
        if (TextUtils.isEmpty(phonenumberEdit)) {
            showError("请输入手机号");
            return;
        } else if (phonenumberEdit.length() < 11) {
            showError("请输入正确的手机号");
            return;
        } else {
            // The field is locked during the request. Every failure path below unlocks it, and the
            // no-captcha path hands off to verifyPhoneNumber, whose callbacks unlock it.
            setEnableEdit(false);
            showError(null);
        }

        mMsgCodeController.isShowCaptcha(phonenumberEdit, new SignInByMsgCodeController.VerifyIsShowCaptchaCallBack() {
            @Override
            public void callback(boolean success, String msg, boolean isShowCaptcha) {
                // The callback is asynchronous. Once the fragment is detached it ignores the
                // result, since showError and the later steps need getActivity().
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    Log.i("ShowCaptcha", "callback: " + isShowCaptcha);
                    // When a captcha is required, another screen takes over through
                    // ShowGraphicEvent carrying the number, and the field is unlocked here.
                    if (isShowCaptcha) {
                        EventBus.getDefault().post(new ShowGraphicEvent(phonenumberEdit));
                        setEnableEdit(true);
                    } else {
                        verifyPhoneNumber();
                    }

                } else {
                    showError(msg);
                    getCapCode();
                    setEnableEdit(true);
                }
            }
        });
    }

    private void getCapCode() {

    }

    /**
     * One listener serves all of these buttons and dispatches on the clicked view's id. Each
     * comparison relies on the fields set in initView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View button) {
            int id = button.getId();
            if (id == ib_phonenumberCancel.getId()) {
                et_phonenumber.setText("");
            } else if (id == tv_signin.getId()) {
                goNext();// 下一步
            } else if (id == tv_tosignup.getId()) {// 注册
                // Quick registration also needs consent. The dialog callback registers and returns
                // true, so agreeing does not fall through into the captcha check.
                if (!readCheck.isChecked()) {
                    createWarningDialog("", new Function<Boolean, Boolean>() {
                        @Override
                        public Boolean apply(Boolean aBoolean) {
                            fastRegister();
                            return true;
                        }
                    });
                } else {
                    fastRegister();
                }

            } else if (id == tv_to_sign_pwd.getId()) { // 到用户密码登录
                // Switching to password sign-in is left to whichever component handles
                // ToSigninEvent.
                ToSigninEvent event = new ToSigninEvent();
                EventBus.getDefault().post(event);
                StatisticSpec.sendNewEvent(new Builder().setActionId("click")
                        .setPageName("phoneregistration")
                        .setMaterial("login")
                        .setColumn1(gameId)
                        .build());
            } else if (id == tv_agreementContent.getId()) {// 协议
                // A fresh PreferebceManager is read on each tap, so the URL currently stored in
                // preferences is the one opened.
                Game2345SDK.toWebView(new PreferebceManager(getActivity()).getAgreementUrl(), getActivity());
            } else if (id == tv_privacyContent.getId()) {// 隐私
                Game2345SDK.toWebView(new PreferebceManager(getActivity()).getPrivacyUrl(), getActivity());
            }
        }

        // Shows a progress indicator through ProgressDialogEvent, then requests an account tied to
        // the device's Android ID. The statistic is sent right away, not after the result arrives.
        private void fastRegister() {
            ProgressDialogEvent event = new ProgressDialogEvent();
            event.loadingString = "快速注册中...";
            EventBus.getDefault().post(event);
            mMsgCodeController.quickRegister(DeviceUtils.getAndroidId(getActivity()), new SignInByMsgCodeController.QuickRegisterCallBack() {
                // These are filled by the five-argument callback on success and read by the
                // two-argument one. They stay null unless that callback succeeded first.
                private String username;
                private String password;
                private String uid;

                @Override
                public void callback(boolean success, String msg) {
                    // A MainDialogEvent with success true is posted whatever the outcome and
                    // before the attached check, so it goes out even after the fragment is gone.
                    MainDialogEvent event = new MainDialogEvent();
                    event.success = true;
                    EventBus.getDefault().post(event);
                    if (!isAdded()) {
                        return;
                    }
                    if (success) {
                        // The password is stored encrypted by DESUtils in the private passwordFile
                        // preferences, keyed by username, and commit writes it synchronously. If
                        // encryption throws, the stack trace is printed and the result event is
                        // still posted.
                        SharedPreferences prefs = getActivity().getApplicationContext()
                                .getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
                        try {
                            DESUtils desObj = new DESUtils();
                            prefs.edit().putString(username, desObj.encrypt(password)).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Consumers of QuickRegisterResultEvent receive the plain account,
                        // password and uid.
                        QuickRegisterResultEvent result = new QuickRegisterResultEvent();
                        result.account = username;
                        result.password = password;
                        result.uid = uid;
                        result.success = success;
                        EventBus.getDefault().post(result);
                    } else {
                        showError(msg);
                    }

                }

                @Override
                public void callback(boolean success, String msg, String username,
                                     String password, String uid) {

                    // On failure this posts MainDialogEvent with success false and shows a toast
                    // only while the fragment is attached. On success it only keeps the
                    // credentials for the other callback.
                    if (success) {
                        this.username = username;
                        this.password = password;
                        this.uid = uid;
                    } else {
                        MainDialogEvent event = new MainDialogEvent();
                        event.success = false;
                        EventBus.getDefault().post(event);
                        if (isAdded()) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            StatisticSpec.sendNewEvent(new Builder().setActionId("click")
                    .setPageName("phoneregistration")
                    .setMaterial("quickregister")
                    .setColumn1(gameId)
                    .build());
        }
    };


    private void verifyPhoneNumber() {
        // Re-reads the number and sends an empty captcha, since this step runs only when no
        // captcha is required.
        String phone = phonenumberEdit = et_phonenumber.getText().toString();
        captchaCodeEdit = "";

        if (TextUtils.isEmpty(phone)) {
            showError("请输入手机号");
            return;
        } else {
            setEnableEdit(false);
            showError(null);
        }
        mMsgCodeController.verifyPhoneNumber(phonenumberEdit,
                captchaCodeEdit, new SignInByMsgCodeController.VerifyPhoneNumberCallBack() {

                    @Override
                    public void callback(boolean success, String msg, boolean hasRegister) {
                        if (!isAdded()) {
                            return;
                        }
                        if (success) {
                            // Whether the number already has an account is kept in the field so
                            // that fetchMsgCode can pass it to the SMS request and to the next
                            // screen.
                            SignInByMsgCodeFragment.this.hasRegister = hasRegister;
                            fetchMsgCode();
                        } else {
                            showError(msg);
                            getCapCode();
                            setEnableEdit(true);
                        }

                    }
                });
    }

    private void setEnableEdit(boolean enable) {
        et_phonenumber.setEnabled(enable);
    }


    private void fetchMsgCode() {
        // Unlike the other statistics on this screen, this request event carries no game id.
        StatisticSpec.sendNewEvent(new Builder().setActionId("request")
                .setPageName("verificationcode").build());
        mMsgCodeController.sendMsgCode(phonenumberEdit, captchaCodeEdit, hasRegister,
                new Request2345CallBack() {
                    @Override
                    public void callback(boolean success, String msg) {
                        // On success the code-entry screen is reached through ShowMobileCodeEvent,
                        // which carries the number, captcha and registration state. The field is
                        // unlocked in both branches, but the failure toast shows only while
                        // attached.
                        if (success) {
                            EventBus.getDefault().post(new ShowMobileCodeEvent(phonenumberEdit, captchaCodeEdit, hasRegister));
                            setEnableEdit(true);
                        } else {
                            setEnableEdit(true);
                            if (isAdded()) {
                                showError(msg);
                            }
                        }

                    }
                });
    }

    /**
     * Every error is shown as a long toast. Null or empty text shows nothing, which is what the
     * showError(null) calls rely on.
     */
    private void showError(String errorMsg) {
        showToast(errorMsg);
    }

    protected void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity().getApplicationContext(), text,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void createWarningDialog(String message, Function<Boolean, Boolean> cb) {
        // Only one consent dialog exists at a time: any earlier one is dismissed before it is
        // replaced.
        if (checkDialog != null) {
            checkDialog.dismiss();
        }
        checkDialog = new Dialog(getActivity(), Utils.getStyle(getActivity(), "dialog_belongto2345"));
        View contentView = LayoutInflater.from(getActivity()).inflate(Utils.getLayout(getActivity(), "dialog_agree_warning"), null);
        // The disagree and close buttons only dismiss the dialog. The callback runs only from
        // agree.
        contentView.findViewById(Utils.getId(getActivity(), "tv_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
            }
        });
        TextView tvTips = contentView.findViewById(Utils.getId(getActivity(), "tv_agree_tips"));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("在您注册登录账号之前，请仔细阅读并同意《用户协议》、《隐私政策》，我们将严格按照您统一的各项条款使用您的信息，并提供更好的服务。");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Game2345SDK.toWebView(new PreferebceManager(getActivity()).getAgreementUrl(), getActivity());
            }

            // Drops the default underline, so the links are marked only by the blue color span.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Game2345SDK.toWebView(new PreferebceManager(getActivity()).getPrivacyUrl(), getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        };
        // The offsets are character indices into the text above. 19 to 25 covers 《用户协议》, with 19
        // the opening bracket and 24 the closing one, and 26 to 32 covers 《隐私政策》 after the 、 at
        // 25. Changing the text means recounting these.
        stringBuilder.setSpan(clickableSpan, 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(clickableSpan2, 26, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")), 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")), 26, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTips.setText(stringBuilder);
        // LinkMovementMethod is what lets the ClickableSpans receive taps inside the TextView.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.findViewById(Utils.getId(getActivity(), "ib_closebutton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
            }
        });
        contentView.findViewById(Utils.getId(getActivity(), "tv_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
                // Agreeing ticks the box, whose listener also sets the shared flag, and then runs
                // the callback. A false result continues into isShowCaptcha.
                readCheck.setChecked(true);
                if (!cb.apply(true)) {
                    isShowCaptcha();
                }
            }
        });
        checkDialog.setContentView(contentView);
        checkDialog.show();
    }

}
