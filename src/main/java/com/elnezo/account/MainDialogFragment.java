/*
 * Runs the account sign-in dialog: it inflates one layout, chooses a first child screen, then
 * swaps child fragments as EventBus events arrive. On activity creation it reads stored
 * credentials from several content provider URIs and from the local Account store to pick
 * automatic sign-in, token sign-in or phone sign-in. Every screen change goes through
 * changeFragmentByTag, which creates or reuses a tagged child, hides the previous one, updates the
 * tab highlight and records currentTag. Handlers share fields such as mobile, code, token and
 * passid, which must be set before the tag that reads them is shown.
 */
package com.elnezo.account;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;
import com.elnezo.account.model.UserInfo;
import com.elnezo.account.model.event.AutoSigninEvent;
import com.elnezo.account.model.event.CloseEvent;
import com.elnezo.account.model.event.ConfigurationEvent;
import com.elnezo.account.model.event.MainDialogCloseEvent;
import com.elnezo.account.model.event.MainDialogEvent;
import com.elnezo.account.model.event.ProgressDialogEvent;
import com.elnezo.account.model.event.QuickRegisterResultEvent;
import com.elnezo.account.model.event.RegisterResultEvent;
import com.elnezo.account.model.event.ShowGraphicEvent;
import com.elnezo.account.model.event.ShowMobileCodeEvent;
import com.elnezo.account.model.event.SignInResultEvent;
import com.elnezo.account.model.event.SignUpBackToSignInEvent;
import com.elnezo.account.model.event.ToBindPhoneEvent;
import com.elnezo.account.model.event.ToForgetPasswordEvent;
import com.elnezo.account.model.event.ToShowAutoLoginEvent;
import com.elnezo.account.model.event.ToSignInByPhoneEvent;
import com.elnezo.account.model.event.ToSignInByQQEvent;
import com.elnezo.account.model.event.ToSigninEvent;
import com.elnezo.account.model.event.ToSignupEvent;
import com.elnezo.util.AppUtil;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.NetActionController;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Registers itself with EventBus in onActivityCreated and unregisters in onDismiss and onDestroy,
 * so the onEventMainThread handlers below only run while the dialog is set up.
 */
public class MainDialogFragment extends DialogFragment {
    public static UserInfo userInfo;
    /**
     * Default width, height and aspect ratios for each orientation; initHeightAndWidth replaces
     * all six on screens shorter than 1080 pixels.
     */
    private float defaultDialogWdithAndHeightRatio_land = 1.28f;
    private float defaultDialogWdithRatio_land = 32f / 54f;
    private float defaultDialogHeightRatio_land = 27f / 36f;
    private float defaultDialogWdithAndHeightRatio_port = 1.28f;
    private float defaultDialogWdithRatio_port = 0.9597222f;
    private float defaultDialogHeightRatio_port = 25f / 54f;
    /**
     * Each tag names one child screen; changeFragmentByTag maps it to a fragment class and also
     * uses it as the FragmentManager tag, so each screen is created once and then reused.
     */
    private static final String progressTag = "progressTag";
    private static final String signInTag = "signin";
    private static final String autoSignInTag = "autosignin";
    private static final String autoSigninWithTokenTag = "autosigninwithtoken";
    private static final String forgetPasswordTag = "forgetpassword";
    private static final String signUpTag = "signup";
    private static final String changeBindPhoneTag = "changebindphone";
    private static final String SIGN_SENDCODE = "sendCode";//输入手机号发送验证码
    public static final String SIGN_INPUT_CODE = "sign_input_code";//输入验证码
    private static final String SIGN_IN_BY_PHONE = "signInByPhone";

    private static final String QUICK_REGISTER_SUCCESS = "quick_register_success";
    private static final String SIGN_IN_BY_QQ = "signInByQQ";

    /**
     * Tag of the child screen currently shown; null until the first changeFragmentByTag call, and
     * used there to find the fragment to hide.
     */
    private String currentTag;
    private TextView backButton;
    private LinearLayout titleGroup;
    private RelativeLayout ll_title;
    private RelativeLayout ll_title_text;
    private TextView tv_title;
    private TextView tv_title_content;
    private ImageView close1;
    private ImageButton close2;
    private String uid;

    /**
     * Tab slots: index 0 is message-code sign-in, 1 is password sign-in, 2 is QQ sign-in;
     * mIndicator uses the same indexes.
     */
    private TextView[] mTitles = new TextView[3];
    private View[] mIndicator = new View[3];
    /**
     * Index of the highlighted tab, -1 while no tab has been highlighted yet.
     */
    private int lastPosition = -1;
    /**
     * Phone number, code and hasRegister are copied from events and handed to the code screens on
     * every switch to them.
     */
    private String mobile = "";
    private String code;
    private boolean hasRegister;
    private String token;
    private String passid;
    private String account;
    private String password;

    /**
     * Set from ToSignupEvent; the value 1 makes SignUpBackToSignInEvent return to password
     * sign-in.
     */
    public int enterSignUpFrom;//表示从哪儿进入注册界面：登录界面，二次验证界面？
    /**
     * Set from ShowGraphicEvent; the value 1 makes SignUpBackToSignInEvent return to the
     * code-entry screen, after which it is reset to 0.
     */
    private int showGraphicEventFrom = 0;

    /**
     * Static flags shared by all instances; isPrivacyChecked is cleared in dismiss, and the two
     * shown flags make success handlers hide the main frame instead of closing.
     */
    public static boolean isPrivacyChecked;
    public static boolean sIsAuthenticationDialogShown;
    public static boolean sIsAntiAddictionDialogShown;

    int paddingFrameLeft = 0;
    int paddingFrameTop = 0;
    int paddingFrameRight = 0;
    int paddingFrameBottom = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root view gets no layout params from container; the
        // layout is looked up by name at runtime.
        return inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(),
                "fragment_main_landscape"),null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Skips all setup when the fragment is detached, since every step below needs the
        // activity.
        if(!isAdded()||getActivity()==null)
            return;
        super.onActivityCreated(savedInstanceState);
        // initView must run before any changeFragmentByTag or showTitleText call, because those
        // use the title views it looks up.
        initView();
        initHeightAndWidth();
        EventBus.getDefault().register(this);
        String cookie = "";
        Cursor cursor = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Once this flag is true, a cookie or token read from a provider is no longer used for
        // automatic sign-in.
        boolean hasSignedOut = preferences.getBoolean("hassignedout", false);
        String regType = "";
        if(getActivity() != null && isAdded() && getActivity().getContentResolver()!=null) {
            ContentResolver resolver = getActivity().getContentResolver();
            // Tries each provider URI in turn until one returns a cursor; a null cursor means that
            // provider gave nothing, so the next one is tried.
            cursor = resolver.query(Uri.parse("content://market2345_new_account/accountnew"), null, null, null, null);
            if (cursor == null) {
                cursor = resolver.query(Uri.parse("content://com.market2345_market2345_new_account/accountnew"), null, null, null, null);
            }

            if (cursor == null) {
                cursor = resolver.query(Uri.parse("content://com.market.chenxiang_market2345_new_account/accountnew"), null, null, null, null);
            }

            if (cursor == null) {
                cursor = resolver.query(Uri.parse("content://com.androidmarket.dingzhi_market2345_new_account/accountnew"), null, null, null, null);
            }

            if (cursor == null) {
                cursor = resolver.query(Uri.parse("content://com.market2345.dingzhi_market2345_new_account/accountnew"), null, null, null, null);
            }
        }
        if(cursor != null){
            try{
                // Values come from the cursor's extras bundle rather than its columns, and each
                // row overwrites the last, so with several rows the last one wins.
                while(cursor.moveToNext()){
                    Bundle b = cursor.getExtras();
                    token = b.getString("useraccesstoken2345");
                    passid = b.getString("userpassid2345");
                    regType = b.getString("userregtype2345");
                    cookie = b.getString("signincookie");
                }
            }finally {
                cursor.close();
            }
        }
        // Picks the first screen in this order: explicit "change" argument, saved local account,
        // saved local token, provider cookie, provider token, then phone sign-in. For example,
        // with no local data, a non-empty provider cookie and hassignedout false, the cookie is
        // saved to Account and automatic sign-in is shown.
        if(getArguments().getBoolean("change",false)){
            Log.e("lhy","aaaaaaaaaaaa");
            changeFragmentByTag(SIGN_IN_BY_PHONE);
            showTitleText(null, null,"2345用户登录");
        }else if(Account.getExistedInstance().isLocalExisted(getActivity().getApplicationContext())){
            Log.e("lhy","bbbbbbbbbbbb");
            changeFragmentByTag(autoSignInTag);
        }else if(Account.getExistedInstance().isLocalExistedToken(getActivity().getApplicationContext())){
            // token and passid must be set before the switch, because the token branch of
            // changeFragmentByTag copies them into the new fragment's arguments.
            token = Account.getExistedInstance().getUserInfo(Account.INFOKEY_ACCESSTOKEN,getActivity());
            passid = Account.getExistedInstance().getUserInfo(Account.INFOKEY_PASSID,getActivity());
            changeFragmentByTag(autoSigninWithTokenTag);
        }else if(!TextUtils.isEmpty(cookie) && !hasSignedOut) {
            Account.getExistedInstance().setUserInfo(Account.INFOKEY_SIGNINCOOKIE,cookie,getActivity());
            changeFragmentByTag(autoSignInTag);
        }else if(!TextUtils.isEmpty(token) && !hasSignedOut) {
            Log.e("lhy","cccccccccccc");
            // Saves the provider's registration type with the account before the token sign-in
            // screen is shown.
            Account.getExistedInstance().setUserInfo(Account.INFOKEY_REGTYPE,regType,getActivity());
            changeFragmentByTag(autoSigninWithTokenTag);
        }else{
            Log.e("lhy","ddddddddddd");
            changeFragmentByTag(SIGN_IN_BY_PHONE);
            showTitleText(null, null,"2345用户登录");
        }

        // Commits the activation action only the first time; firstOver is then stored with
        // commit(), which writes synchronously, so later launches skip this. The game id defaults
        // to "game2345" when the argument is absent.
        boolean isFirstOver = preferences.getBoolean("firstOver",false);
        if(!isFirstOver){
            //提交激活
            NetActionController.commitAction(0, null,getArguments().getString("gameid","game2345"),getActivity().getApplicationContext());
            preferences.edit().putBoolean("firstOver",true).commit();
        }



    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dims the activity behind the dialog to half strength; the flag is added so the dim
        // amount takes effect.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog style, resolved by name at runtime.
        setStyle(STYLE_NO_FRAME, Utils.getStyle(getActivity().getApplicationContext(), "dialog"));
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only an exit with a nonzero nextAnim gets the 300 ms fade; enter animations and exits
        // with no animation keep the default.
        if(enter||nextAnim==0)
            return super.onCreateAnimation(transit, enter, nextAnim);
        //退出时淡出
        Animation a = new AlphaAnimation(1.0f,0.0f);
        a.setDuration(300);
        return a;
    }


    public void onEventMainThread(SignInResultEvent event) {
        // A failed sign-in is ignored here. On success, if the authentication or anti-addiction
        // dialog is flagged as shown, only the main frame is hidden. Otherwise the user goes to
        // phone binding or the dialog closes.
        if (event.success) {
            if(sIsAuthenticationDialogShown||sIsAntiAddictionDialogShown){
                getView().findViewById(Utils.getId(getActivity(), "fl_main")).setVisibility(View.GONE);
            }else{
                if(AppUtil.needBindPhone()){
                    changeFragmentByTag(changeBindPhoneTag);
                    showTitleText("绑定手机",null,"2345用户登录");
                }else{
                    EventBus.getDefault().post(new CloseEvent());
                }
            }

        }
    }

    public void onEventMainThread(AutoSigninEvent event) {
        // Ignores results unless one of the two automatic sign-in screens is current, so a late
        // result after the user moved to another screen does nothing.
        if (!TextUtils.equals(autoSignInTag,currentTag) && !TextUtils.equals(autoSigninWithTokenTag,currentTag))
            return;
        if (event.success) {
            View toast = getActivity().getLayoutInflater().inflate(Utils.getLayout(getActivity(), "toast_sign_success"), null);
            TextView tv_name = (TextView) toast.findViewById(Utils.getId(getActivity(), "tv_toast_name"));
            tv_name.setText(Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERNAME, getActivity()));
            Toast toastSign = new Toast(getActivity().getApplicationContext());
            // Shows the welcome toast at the top, 80 pixels down, with the saved user name.
            toastSign.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
            toastSign.setDuration(Toast.LENGTH_SHORT);
            toastSign.setView(toast);
            toastSign.show();
            // Unlike the sign-in and register handlers, only the authentication flag is checked
            // here.
            if(sIsAuthenticationDialogShown)
                getView().findViewById(Utils.getId(getActivity(), "fl_main")).setVisibility(View.GONE);
            else{
                if(AppUtil.needBindPhone()){
                    // Posts MainDialogEvent so the main frame comes back from the progress view
                    // before the bind screen is shown.
                    MainDialogEvent dialogevent = new MainDialogEvent();
                    dialogevent.success = true;
                    EventBus.getDefault().post(dialogevent);
                    changeFragmentByTag(changeBindPhoneTag);
                    showTitleText("绑定手机",null,"");
                }else
                    EventBus.getDefault().post(new CloseEvent());
            }
        } else{
            // On failure it calls its own handlers directly: it restores the main frame, then
            // falls back to phone sign-in.
            onEventMainThread(new MainDialogEvent());
            onEventMainThread(new ToSignInByPhoneEvent());
        }
    }

    public void onEventMainThread(RegisterResultEvent event) {
        if (event.success) {
            if(sIsAuthenticationDialogShown||sIsAntiAddictionDialogShown){
                getView().findViewById(Utils.getId(getActivity(), "fl_main")).setVisibility(View.GONE);
            }else{
                if(AppUtil.needBindPhone()){
                    changeFragmentByTag(changeBindPhoneTag);
                    showTitleText("绑定手机",null,"2345用户登录");
                }
                else
                    EventBus.getDefault().post(new CloseEvent());
            }
        }
    }

    public void onEventMainThread(QuickRegisterResultEvent event){
        if(event.success){
            // Account, password and uid are stored before switching, because changeFragmentByTag
            // passes account and password to the result screen and sends uid in the statistics
            // event.
            account = event.account;
            password = event.password;
            uid = event.uid;
            changeFragmentByTag(QUICK_REGISTER_SUCCESS);
        }
    }

    public void onEventMainThread(ToBindPhoneEvent event) {
        // Restores the main frame first, in case the progress view was showing.
        onEventMainThread(new MainDialogEvent());
        changeFragmentByTag(changeBindPhoneTag);
        showTitleText("绑定手机",null,"2345用户登录");
    }

    public void onEventMainThread(ToShowAutoLoginEvent event) {
        changeFragmentByTag(progressTag);
    }

    public void onEventMainThread(ToSignupEvent event) {
        changeFragmentByTag(signUpTag);
        // Recorded after the switch; it is only read later when the user goes back from sign-up.
        enterSignUpFrom = event.from;
        showTitleText(null, null,"2345用户注册");
    }

    public void onEventMainThread(ShowGraphicEvent event) {
        // mobile must be set before the switch, since changeFragmentByTag passes it to the
        // send-code screen.
        mobile = event.mobile;
        showGraphicEventFrom = event.from;
        changeFragmentByTag(SIGN_SENDCODE);
        showTitleText(null, null,"2345用户注册");
    }

    public void onEventMainThread(ShowMobileCodeEvent event){
        mobile = event.mobile;
        code = event.code;
        hasRegister = event.hasRegister;
        changeFragmentByTag(SIGN_INPUT_CODE);
        // Cleared so a later back step from sign-up goes to phone sign-in rather than to the
        // code-entry screen.
        showGraphicEventFrom = 0;
        showTitleText(null, null,"2345用户注册");
    }


    public void onEventMainThread(ToSigninEvent event) {
        changeFragmentByTag(signInTag);
        showTitleText(null, null, "2345用户登录");
    }

    public void onEventMainThread(SignUpBackToSignInEvent event){
        // Back target priority: entry from password sign-in first, then the code-entry screen when
        // the graphic step came from it, else phone sign-in. enterSignUpFrom is not reset here.
        if(enterSignUpFrom==1){
            changeFragmentByTag(signInTag);
        }else if(showGraphicEventFrom==1){
            changeFragmentByTag(SIGN_INPUT_CODE);
            showGraphicEventFrom = 0;
        }
        else{
            changeFragmentByTag(SIGN_IN_BY_PHONE);
        }
        showTitleText(null, null, "2345用户登录");
    }

    public void onEventMainThread(ToForgetPasswordEvent event) {
        changeFragmentByTag(forgetPasswordTag);
        // Passing forgetPasswordTag as the tag makes showTitleText show the back button.
        showTitleText("找回密码", forgetPasswordTag, "2345用户登录");
    }

    public void onEventMainThread(ToSignInByPhoneEvent event){
        changeFragmentByTag(SIGN_IN_BY_PHONE);
        showTitleText(null, null, "2345用户登录");
    }

    public void onEventMainThread(ToSignInByQQEvent event){
        changeFragmentByTag(SIGN_IN_BY_QQ);
        showTitleText(null,null,"QQ登录");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relays the new orientation over EventBus so child screens can react.
        ConfigurationEvent e = new ConfigurationEvent();
        e.orientation = newConfig.orientation;
        EventBus.getDefault().post(e);
    }

    /**
     * 描述：捕获外部Toast消息
     */
    protected void showToast(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_LONG)
                    .show();
        }
    }

    //根据屏幕尺寸调整主窗口的宽高比例
    public void initHeightAndWidth() {
        // Example: a 1920x1080 landscape screen keeps the defaults, and 1920/1080 ≈ 1.78 ≥ 1.28
        // takes the height branch; a 1280x720 screen first switches the threshold to 32/28 ≈ 1.14,
        // then 1.78 ≥ 1.14 takes the same branch.
        Configuration configuration = getActivity().getResources().getConfiguration();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(dm.heightPixels < 1080){
            defaultDialogWdithAndHeightRatio_land = 32f / 28f;
            defaultDialogWdithRatio_land = 32f / 54f;
            defaultDialogHeightRatio_land = 28f / 36f;
            defaultDialogWdithAndHeightRatio_port = 32f / 28f;
            defaultDialogWdithRatio_port = 32f / 36f;
            defaultDialogHeightRatio_port = 28f / 54f;
        }
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            if ((float) dm.widthPixels / dm.heightPixels >= defaultDialogWdithAndHeightRatio_land) {//手机屏幕是长屏
                int dialogHeight = dm.heightPixels;
            } else {//手机屏幕是宽屏
                int dialogWidth = dm.widthPixels;
            }
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if ((float) dm.widthPixels / dm.heightPixels >= defaultDialogWdithAndHeightRatio_port) {
                int dialogHeight = dm.heightPixels;
            } else {
                int dialogWidth = dm.widthPixels;
            }
        }
    }


    private void initView() {
        // Returns without wiring anything when the view has not been created.
        if (getView() == null)
            return;

        // Every view id is resolved by resource name at runtime through Utils.getId.
        ll_title = (RelativeLayout) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "ll_title"));
        tv_title = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_title"));
        tv_title_content = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_title_content"));
        ll_title_text = (RelativeLayout) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "ll_title_text"));
        backButton = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_back"));
        close1 = (ImageView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "ib_closebutton1"));
        close2 = (ImageButton) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "ib_closebutton2"));
        titleGroup = (LinearLayout) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "ll_title_group"));

        mTitles[0] = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_code_msg_title"));
        mTitles[1] = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_password_title"));
        mTitles[2] = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_qq_title"));

        // One listener serves all three tabs and picks the screen by comparing view ids; any
        // exception is only printed.
        View.OnClickListener titleOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(v.getId() == mTitles[0].getId()){
                        changeFragmentByTag(SIGN_IN_BY_PHONE);
                    }else if(v.getId() == mTitles[1].getId()){
                        changeFragmentByTag(signInTag);
                    }else if(v.getId() == mTitles[2].getId()){
                        changeFragmentByTag(SIGN_IN_BY_QQ);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        for (int i = 0; i < mTitles.length; i++) {
            mTitles[i].setOnClickListener(titleOnClickListener);
        }

        mIndicator[0] = getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "indicator_code_msg"));
        mIndicator[1] = getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "indicator_password"));
        mIndicator[2] = getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "indicator_qq"));

        View.OnClickListener closeOnclicklistener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the dialog and posts CloseEvent, which this class's own handler and
                // other subscribers also receive.
                dismissMain();
                EventBus.getDefault().post(new CloseEvent());
            }
        };
        close1.setOnClickListener(closeOnclicklistener);
        close2.setOnClickListener(closeOnclicklistener);

        backButton.setOnClickListener(new View.OnClickListener() {//返回登录界面
            @Override
            public void onClick(View v) {
                // Handled by this class's ToSigninEvent handler, which shows password sign-in.
                EventBus.getDefault().post(new ToSigninEvent());
            }
        });

        // Contact QQ and phone replace the layout's text only when the stored value is non-empty.
        PreferebceManager manager = new PreferebceManager(getActivity());
        String tel = manager.getContactTel();
        String qq = manager.getContactQQ();
        if(!TextUtils.isEmpty(qq)){
            ((TextView)getView().findViewById(Utils.getId(getActivity().getApplicationContext(),"tv_contact_qq"))).setText(qq);
        }
        if(!TextUtils.isEmpty(tel)){
            ((TextView)getView().findViewById(Utils.getId(getActivity().getApplicationContext(),"tv_contact_tel"))).setText(tel);
        }
        // Only the QQ tab title is hidden; its indicator keeps whatever visibility the layout
        // gives it.
        if(!manager.getShowQQLogin()){
            mTitles[2].setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the privacy flag so the next dialog starts unchecked.
        isPrivacyChecked = false;
    }

    public void dismissMain() {
        dismiss();
    }

    private void updateTitleSelected(String currentTag) {
        // Maps the tag to a tab index; non-tab screens get -1 and leave the highlight as it was.
        // Example: going from password (1) to phone (0) makes tab 0 bold with its indicator shown,
        // sets tab 1 back to normal with its indicator hidden, and sets lastPosition to 0.
        int selected;
        if (signInTag.equals(currentTag)) {
            selected = 1;
        } else if (SIGN_IN_BY_PHONE.equals(currentTag)) {
            selected = 0;
        } else if(SIGN_IN_BY_QQ.equals(currentTag)){
            selected = 2;
        } else {
            selected = -1;
        }
        if (mTitles == null || selected >= mTitles.length || selected < 0)
            return;
        // Re-selecting the highlighted tab changes nothing.
        if(selected == lastPosition){
            return;
        }else{
            mTitles[selected].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mIndicator[selected].setVisibility(View.VISIBLE);
            if(lastPosition >= 0 && lastPosition < mTitles.length){
                mTitles[lastPosition].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mIndicator[lastPosition].setVisibility(View.GONE);
            }
            lastPosition = selected;
        }

    }


    /**
     * An empty titleText shows the tab row: the register text label is shown only for the register
     * title, and the tab group is shown otherwise. A non-empty titleText shows the plain text
     * title, with the back button only when tag is the forgot-password tag.
     */
    private void showTitleText(String titleText, String tag, String titlecontent) {
        if (TextUtils.isEmpty(titleText)) {
            ll_title.setVisibility(View.VISIBLE);
            ll_title_text.setVisibility(View.GONE);
            if(!"2345用户注册".equals(titlecontent)){
                tv_title_content.setVisibility(View.GONE);
                titleGroup.setVisibility(View.VISIBLE);
            }else{
                tv_title_content.setVisibility(View.VISIBLE);
                titleGroup.setVisibility(View.GONE);
            }
        } else {
            ll_title.setVisibility(View.GONE);
            ll_title_text.setVisibility(View.VISIBLE);
            tv_title.setText(titleText);
            if (forgetPasswordTag.equals(tag)) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up both the target and the current screen by tag before the transaction. A missing
     * target is created and added to the "content" container under its tag. Then the previous
     * screen is hidden and the target is shown. commit() runs asynchronously.
     */
    private void changeFragmentByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fg = fragmentManager.findFragmentByTag(tag);
        Fragment lastfg = fragmentManager.findFragmentByTag(currentTag);
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        if (fg == null) {
            if (signInTag.equals(tag)) {
                fg = new SignInFragment();
            } else if (signUpTag.equals(tag)) {
                fg = new SignUpFragment();
            } else if (changeBindPhoneTag.equals(tag)) {
                fg = new BingTelFragment();
            } else if (autoSignInTag.equals(tag)) {
                fg = new AutoLoginFragment();
            } else if (forgetPasswordTag.equals(tag)) {
                fg = new ForgotPwdFragment();
            } else if (progressTag.equals(tag)) {
                fg = new ProgressFragment();
            }else if(autoSigninWithTokenTag.equals(tag)){
                // This tag and autoSignInTag both build an AutoLoginFragment, but their tags
                // differ, so they are separate instances; only this one gets token arguments and
                // isCookieLogin false.
                fg = new AutoLoginFragment();
                Bundle args = fg.getArguments();
                if(args==null){
                    args = new Bundle();
                    fg.setArguments(args);
                }
                args.putBoolean("isCookieLogin",false);
                args.putString("token",token);
                args.putString("passid",passid);
            }else if (SIGN_IN_BY_PHONE.equals(tag)) {
                fg = new SignInByMsgCodeFragment();
            }else if(SIGN_IN_BY_QQ.equals(tag)){
                fg = new QQSignInFragment();
            }
            else if (SIGN_SENDCODE.equals(tag)) {
                fg = new SignInNeedCodeFragment();
                ((SignInNeedCodeFragment)fg).setMobile(mobile);
            }
            else if (SIGN_INPUT_CODE.equals(tag)) {
                fg = new MobileCountDownFragment();
                ((MobileCountDownFragment)fg).setMobile(mobile,code,hasRegister);
            }else if(QUICK_REGISTER_SUCCESS.equals(tag)){
                fg = new QuickResultInfoFragment();
                ((QuickResultInfoFragment)fg).setAccount(account,password);
            }
            fTransaction.add(Utils.getId(getActivity().getApplicationContext(), "content"), fg, tag);
        }
        updateTitleSelected(tag);
        if (lastfg != null) {
            fTransaction.hide(lastfg);
        }
        fTransaction.show(fg);
        fTransaction.commit();

        // Creation-time setters only run the first time, so reused code and result screens get the
        // latest mobile, code and account values here.
        if(fg instanceof SignInNeedCodeFragment){
            ((SignInNeedCodeFragment)fg).setMobile(mobile);
        }else if(fg instanceof MobileCountDownFragment){
            ((MobileCountDownFragment)fg).setMobile(mobile,code,hasRegister);
        }else if(fg instanceof QuickResultInfoFragment){
            ((QuickResultInfoFragment)fg).setAccount(account,password);
        }
        //统计
        if(SIGN_IN_BY_PHONE.equals(tag)){
            // Sends a "show" statistics event for the phone sign-in page, and a "success" event
            // with the uid for the quick-register result page.
            StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("show")
                    .setPageName("phoneregistration")
                    .setColumn1(Game2345SDK.getGameId())
                    .build());
        }else if(QUICK_REGISTER_SUCCESS.equals(tag)){
            StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("success")
                    .setPageName("quickregister")
                    .setColumn1(Game2345SDK.getGameId())
                    .setColumn2(uid)
                    .build());
        }
        // Updated last, so the lookup above still found the previous screen to hide.
        currentTag = tag;
    }



    /**
     * Makes MainDialogCloseEvent go out only once, whichever of onDismiss and onDestroy runs
     * first.
     */
    boolean isClosed = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        //isClosed 只为了本类里 调用判断
        if (!isClosed) {
            EventBus.getDefault().post(new MainDialogCloseEvent());
            isClosed = true;
        }
        EventBus.getDefault().unregister(this);
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        if (!isClosed) {
            EventBus.getDefault().post(new MainDialogCloseEvent());
            isClosed = true;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Calls onDestroy directly, which posts the close notice if not yet sent and unregisters from
     * EventBus.
     */
    public void onEventMainThread(CloseEvent event) {
        onDestroy();
    }

    public void onEventMainThread(ProgressDialogEvent event) {
        // Swaps the main frame for the progress frame; the loading text changes only when the
        // event has a non-empty string, otherwise the previous text stays.
        getView().findViewById(Utils.getId(getActivity(), "fl_main")).setVisibility(View.GONE);
        getView().findViewById(Utils.getId(getActivity(), "fl_progress")).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(event.loadingString)) {
            ((TextView) getView().findViewById(Utils.getId(getActivity(), "tv_loading"))).setText(event.loadingString);
        }
    }

    public void onEventMainThread(MainDialogEvent event) {
        // Reverse of the progress handler: shows the main frame again and hides the progress
        // frame.
        getView().findViewById(Utils.getId(getActivity(), "fl_main")).setVisibility(View.VISIBLE);
        getView().findViewById(Utils.getId(getActivity(), "fl_progress")).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results on to every BaseFragment child.
        List<Fragment> child = getChildFragmentManager().getFragments();
        if(child!=null){
            for(Fragment f:child){
                if(f instanceof BaseFragment){
                    ((BaseFragment)f).onRequestPermissionsResult(requestCode,permissions,grantResults);
                }
            }
        }
    }
}
