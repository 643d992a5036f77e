/*
 * Shows a real-name verification screen where the user enters a name and ID number. The input is
 * checked locally, wrapped with the user id and SDK info into an encoded body, and sent through
 * AuthenticationController. A successful result marks the account as verified and finishes the
 * screen. Intent extras choose one of three panels: an under-age notice, a read-only view of the
 * stored name and ID, or the entry form. The close buttons sign the user out and start a fresh
 * sign-in, other exits post CloseEvent from onDestroy, and finish() posts ToBindPhoneEvent when
 * phone binding was requested.
 */
package com.elnezo.account;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.http.AuthenticationController;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.account.model.event.ToBindPhoneEvent;
import com.elnezo.http.DataUtils;
import com.elnezo.util.Function;
import com.elnezo.util.PopHintUtil;
import com.elnezo.util.Utils;
import com.drareria.user.UserClient;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends FragmentActivity implements View.OnClickListener {
    
    /**
     * Boolean extra; when true, initView hides the form and shows the under-age panel, and this
     * takes priority over KEY_SHOW_AUTHEN_INFO.
     */
    public static final String KEY_SHOW_UNDER_AGE_TIP = "key_show_under_age_tip";
    /**
     * Boolean extra; when true and no under-age tip is requested, the form and title are hidden
     * and the stored real name and ID number are shown read-only.
     */
    public static final String KEY_SHOW_AUTHEN_INFO = "key_show_authen_info";
    public static final String KEY_SHOW_AUTHEN_STATUS_INFO = "key_show_authen_status_info";
    public static final String KEY_HIDE_CLOSE_BTN_AND_INTERCEPT_BACK = "key_hide_close_btn_and_intercept_back";
    /**
     * AuthenticationManager sets this to true when it launches the screen; it makes onCreate and
     * onDestroy call the manager's showDialog and dismissDialog, and it is passed to the
     * controller with each submit.
     */
    public static final String KEY_FROM_AUTH_MANAGER = "key_from_auth_manager";
    public static final String FORCE_REAL_NAME = "force_real_name";
    /**
     * When true, finish() posts ToBindPhoneEvent and onDestroy does not post CloseEvent.
     */
    public static final String KEY_NEED_SHOW_BIND_PHONE = "key_need_show_bind_phone";

    private PreferebceManager preferebceManager;
    private AuthenticationController controller;

    private EditText etUsername;
    private EditText etCardId;

    private TextView btnClose;
    private TextView btnCommit;
    private TextView tvError;
    private TextView tvTips;
    private TextView btnConfirm;
    private TextView btnShowInfoConfirm;
    private ImageView ivClose;
    private ImageView ivShowInfoClose;
    public boolean mHideCloseBtnAndInterceptBack = true;
    public boolean mFromAuthManager = false;
    public boolean mNeedShowBindPhone = false;

    /** 点击btnClose后是否执行关闭登录页的操作 */
    private boolean closeSignInPageOnFinish = true;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout resource is looked up by name through Utils.getLayout rather than through a
        // generated id.
        setContentView(Utils.getLayout(getApplicationContext(), "dialog_authentication"));

        preferebceManager = new PreferebceManager(getApplicationContext());

        // With no intent both flags stay false, so the manager is never notified and finish()
        // posts no bind event.
        mFromAuthManager = getIntent() != null && getIntent().getBooleanExtra(KEY_FROM_AUTH_MANAGER, false);
        mNeedShowBindPhone = getIntent() != null && getIntent().getBooleanExtra(KEY_NEED_SHOW_BIND_PHONE, false);

        // showDialog fires before initView binds any views; onDestroy makes the matching
        // dismissDialog call.
        if(mFromAuthManager){
            AuthenticationManager.getInstance().showDialog();
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("janan","AuthenticationActivity onDestroy...");
        // Resets the static MainDialogFragment.sIsAuthenticationDialogShown flag on every
        // teardown, whichever exit path led here.
        MainDialogFragment.sIsAuthenticationDialogShown = false;
        // Can show a popup after this screen closes, but only when a local account is signed in.
        check();

        // Only the close-button path clears this flag, and that path opens a new sign-in itself.
        // Every other exit closes the sign-in window through CloseEvent, unless finish() sent it
        // to the bind page, which closes it once the phone is bound.
        if (closeSignInPageOnFinish && !mNeedShowBindPhone) {
            // 未通过关闭按钮重新登录时，同时关闭登录页的窗口
            EventBus.getDefault().post(new CloseEvent());
        }

        if(mFromAuthManager){
            AuthenticationManager.getInstance().dismissDialog();
        }
    }

    private void initView() {
        
        // Panel choice: the under-age tip wins, then the info panel, and otherwise the entry form,
        // which also sends a 'show' statistic. A missing intent shows the form as well.
        if (getIntent() != null) {
            boolean showUnderAgeTip = getIntent().getBooleanExtra(KEY_SHOW_UNDER_AGE_TIP, false);
            if (showUnderAgeTip) {// 显示未成年提示页
                findViewById(Utils.getId(getApplicationContext(), "ll_authentication")).setVisibility(View.GONE);
                findViewById(Utils.getId(getApplicationContext(), "ll_under_age")).setVisibility(View.VISIBLE);
            } else {
                boolean showAuthenInfo = getIntent().getBooleanExtra(KEY_SHOW_AUTHEN_INFO, false);
                if (showAuthenInfo) {
                    getIntent().getIntExtra(KEY_SHOW_AUTHEN_STATUS_INFO, -1);
                    findViewById(Utils.getId(getApplicationContext(), "ll_authentication")).setVisibility(View.GONE);
                    findViewById(Utils.getId(getApplicationContext(), "ll_title_text")).setVisibility(View.GONE);
                    findViewById(Utils.getId(getApplicationContext(), "ll_authen_info")).setVisibility(View.VISIBLE);
                    TextView tvAuthenNameInfo = findViewById(Utils.getId(getApplicationContext(), "tv_authen_real_name"));
                    // The name and ID come from the stored account info; an empty value leaves the
                    // layout's default text in place.
                    String userName = Account.getExistedInstance().getUserInfo(Account.INFOKEY_REALNAME, this);
                    if (!TextUtils.isEmpty(userName)) {
                        tvAuthenNameInfo.setText(userName);
                    }

                    TextView tvAuthenIDInfo = findViewById(Utils.getId(getApplicationContext(), "tv_authen_id_number"));
                    String idno = Account.getExistedInstance().getUserInfo(Account.INFOKEY_IDNO, this);

                    if (!TextUtils.isEmpty(idno)) {
                        tvAuthenIDInfo.setText(idno);
                    }
                } else {
                    statisticShowVerified();// 默认显示的是实名认证页面
                }
            }
        } else {
            statisticShowVerified();// 默认显示的是实名认证页面
        }
        // Every view is bound whatever panel is visible, because onClick later calls getId() on
        // each button to route the click.
        etUsername = findViewById(Utils.getId(getApplicationContext(), "et_realname"));
        etCardId = findViewById(Utils.getId(getApplicationContext(), "et_identitycard"));

        btnCommit = findViewById(Utils.getId(getApplicationContext(), "tv_submit"));
        btnCommit.setOnClickListener(this);
        btnClose = findViewById(Utils.getId(getApplicationContext(), "tv_close"));
        btnClose.setOnClickListener(this);
        tvError = findViewById(Utils.getId(getApplicationContext(), "tv_errormsg"));
        tvTips = findViewById(Utils.getId(getApplicationContext(), "tv_real_name_tip"));
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A non-empty tip saved in PreferebceManager replaces the layout's default tip. The
        // movement method set above lets a long tip scroll.
        if (!TextUtils.isEmpty(preferebceManager.getTipsAuthen()))
            tvTips.setText(preferebceManager.getTipsAuthen());

        // On API 28 and below, the keyboard is kept out of full-screen extract mode. The name
        // field gets Next and the ID field gets Done, which the listener below reacts to.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            etUsername.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            etCardId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }

        btnConfirm = findViewById(Utils.getId(getApplicationContext(), "tv_under_age_confirm"));
        btnConfirm.setOnClickListener(this);

        ivClose = findViewById(Utils.getId(getApplicationContext(), "ib_closebutton"));
        ivClose.setOnClickListener(this);

        // Done on the ID field clears focus, hides the keyboard, then submits exactly as the
        // commit button does. Other actions return false so the default handling still applies.
        etCardId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etCardId.clearFocus();
                    hideSoftInput();
                    submitCardid();
                    return true;
                }
                return false;
            }
        });

        btnShowInfoConfirm = findViewById(Utils.getId(getApplicationContext(), "btn_authen_confirm"));
        btnShowInfoConfirm.setOnClickListener(this);
        ivShowInfoClose = findViewById(Utils.getId(getApplicationContext(), "ib_info_close"));
        ivShowInfoClose.setOnClickListener(this);

    }

    /**
     * Sends the 'show' event for the 'verified' page, and only when the entry form is the visible
     * panel.
     */
    private static void statisticShowVerified() {
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("show").setPageName("verified").build());
    }

    private void hideSoftInput() {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etCardId.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both close controls share one path, which reports a 'close' statistic before the
        // sign-out and new sign-in.
        if (id == ivClose.getId() || id == btnClose.getId()) {
            // 关闭认证页：退出当前账号并重新打开登录
            StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("close").setPageName("verified").build());
            UserClient userClient = new UserClient();
            String gameId = preferebceManager.getGameId();
            userClient.signOut(getApplicationContext(), null);
            userClient.signIn(this, UserClient.getSigninCallbackListener(), gameId);
            // Must be cleared before finish(), because onDestroy reads it to decide whether to
            // post CloseEvent.
            closeSignInPageOnFinish = false;
            finish();
        } else if (id == btnConfirm.getId() || id == ivShowInfoClose.getId() || id == btnShowInfoConfirm.getId()) {
            finish();
        } else if (id == btnCommit.getId()) {
            submitCardid();
        }
    }

    /**
     * 提交实名认证
     */
    private void submitCardid() {
        String realname = etUsername.getText().toString();
        String cardid = etCardId.getText().toString();


        // Nothing is sent unless validate passes; validate itself shows or hides the error text.
        if (validate(realname, cardid)) {
            StatisticSpec.sendNewEvent(
                    new StatisticEvent.Builder().setActionId("click").setPageName("verified").setMaterial("submit").build());
            // The body is {request:{uid, realName, idNo}, sdkInfo}, encoded by DataUtils.strCode.
            // If JSON building throws or the encoding is empty, nothing is sent and the button
            // stays enabled.
            String code = null;
            try {
                JSONObject request = new JSONObject();
                request.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, getApplicationContext()));
                request.put("realName", realname);
                request.put("idNo", cardid);

                JSONObject body = new JSONObject();
                body.put("request", request);
                body.put("sdkInfo", DataUtils.getSDKInfo(preferebceManager.getGameId(), getApplicationContext()));
                code = DataUtils.strCode(body.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(code)) {
                // The controller is created on the first submit and reused for later ones.
                if (controller == null) {
                    controller = new AuthenticationController();
                }
                controller.authentication(getApplicationContext(), code, new AuthenticationController.AuthenCallback() {

                    @Override
                    public void authenCallback(boolean result, String errorcode) {
                        if (result) {
                            StatisticSpec.sendNewEvent(
                                    new StatisticEvent.Builder().setActionId("success").setPageName("verified").setColumn1(preferebceManager.getGameId()).build());

                            // 标记实名认证成功
                            Account.getExistedInstance().setUserInfo(Account.INFOKEY_ISREALNAME, "1", getApplicationContext());

                            finish();
                        } else {
                            // On failure the server's error text is shown and the commit button is
                            // enabled again, so the user can correct the input and resubmit.
                            if (tvError != null) {
                                tvError.setText(errorcode);
                                tvError.setVisibility(View.VISIBLE);
                                btnCommit.setEnabled(true);
                            }
                        }
                    }
                }, mFromAuthManager);
                // Disabled right after the request is issued to block repeated submits until the
                // callback answers.
                btnCommit.setEnabled(false);
            }
        }
    }

    /**
     * Called from onDestroy. The season popup is tried first; the general popup appears only if
     * the season popup was not shown and no popup has been shown already.
     */
    private void check() {
        if (Account.getExistedInstance().isLocalAccountSignin(this)) {
            PopHintUtil.get().showSeasonPop(getApplication(), new Function<Boolean, Void>() {
                @Override
                public Void apply(Boolean isShow) {
                    Log.i("janan","showSeasonPop:" + isShow);
                    if (!isShow && !PopHintUtil.get().isAlreadyShowPop()) {
                        PopHintUtil.get().showPop(getApplication());
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Left empty, so the back key never closes this screen; it can only be left through its
     * buttons or a successful submit.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Checks run in order and stop at the first failure: empty name, name shorter than 2
     * characters, empty ID, then an ID that is not 15 to 20 ASCII letters or digits. For example,
     * 'AB12CD34EF56GH7' (15 characters) passes, while a 14-character value or one containing a
     * hyphen fails.
     */
    private boolean validate(String realname, String cardid) {
        boolean yes = true;

        String format = "^[0-9A-Za-z]{15,20}$";

        String errormsg = "";
        // The do/while(false) lets each check break out with its message, which is then shown once
        // below.
        do {
            if (TextUtils.isEmpty(realname)) {
                errormsg = "请输入姓名";
                yes = false;
                break;
            }
            if (realname.length() < 2) {
                errormsg = "姓名格式错误";
                yes = false;
                break;
            }
            if (TextUtils.isEmpty(cardid)) {
                errormsg = "请输入身份证号码";
                yes = false;
                break;
            }

            Pattern pattern = Pattern.compile(format);
            Matcher matcher = pattern.matcher(cardid);

            if (!matcher.matches()) {
                errormsg = "身份证号码格式错误";
                yes = false;
                break;
            }
        } while (false);
        // A pass hides any error left from an earlier attempt.
        if (!yes) {
            tvError.setText(errormsg);
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
        return yes;
    }

    /**
     * Overridden so that every finish path, including the close button and a successful submit,
     * posts ToBindPhoneEvent after super.finish() when binding was requested.
     */
    @Override
    public void finish() {
        super.finish();
        if (mNeedShowBindPhone) {
            EventBus.getDefault().post(new ToBindPhoneEvent());
        }
    }
}
