/*
 * Shows a landscape sign-in form and sends the typed name and an MD5 hash of the password to
 * SignInController. The outcome goes out on the EventBus as MainDialogEvent and, on success,
 * SignInResultEvent. After a successful sign-in the user name is stored as a key in the
 * "passwordFile" preferences, with the DES-encrypted password as its value. Those keys feed a
 * drop-down under the username field that can refill both fields or delete an entry. A static
 * privacy-consent flag in MainDialogFragment is kept in step with the checkbox, and a warning
 * dialog is shown when signing in without consent.
 */
package com.elnezo.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.DESUtils;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.ConfigurationEvent;
import com.elnezo.account.model.event.MainDialogEvent;
import com.elnezo.account.model.event.ProgressDialogEvent;
import com.elnezo.account.model.event.SignInResultEvent;
import com.elnezo.account.model.event.SignUpBackToSignInEvent;
import com.elnezo.account.model.event.ToSignInByQQEvent;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;
import com.drareria.pay.utils.MD5Utils;

import de.greenrobot.event.EventBus;

/**
 * Fields are bound in initView, which onActivityCreated calls, so listeners and event handlers
 * assume that has already run.
 */
public class SignInFragment extends BaseFragment {
    private EditText et_Username, et_Password;
    private String userPasswordEdit, userNameEdit, captchaCodeEdit;
    private TextView tv_tosignup, tv_signin, tvContactTel, tvContactQq;
    private TextView tv_toforgetpassword, tv_agreementContent, tv_privacyContent;
    private SignInController controller;

    private Dialog checkDialog;
    /**
     * True while the password field masks its text; flipped on each press of the visibility
     * button.
     */
    private boolean isHidden = true;
    private ImageButton ib_UsernameCancel, ib_PasswordCancel, ib_UsernameDown, ib_passwordvisible;
    private LinearLayout layout_Username, layout_Password, layout_Verifycode;
    private ImageView ic_verifycode;
    private ImageView ib_closebutton1;

    /**
     * Saved user names, refilled from the preference keys each time the drop-down is built.
     */
    private String[] users;
    /**
     * Cached drop-down; built on first open and kept until a configuration event sets it back to
     * null.
     */
    private PopupWindow popView = null;
    /**
     * Only its parity matters to usernameDownToggle: odd opens the drop-down, even closes it.
     * Setting it to 2 forces the closed state, so the next click makes it 3 and opens again.
     */
    private int usernameDownDrawableClickTimes = 0;
    /**
     * Preferences whose every key is a saved user name and whose value is that user's encrypted
     * password.
     */
    private SharedPreferences sp;
    private CheckBox readCheck;
    private PreferebceManager manager;

    /**
     * Inflates the layout by resource name through Utils rather than through a generated id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Utils.getLayout(super.getActivity().getApplicationContext(),
                "fragment_signin_landscape"), null);
    }

    /**
     * The privacy flag is static and shared, so another screen may change it while this one is
     * hidden; the checkbox is refreshed when the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateRbCheck();
        }
    }

    /**
     * Copies the shared consent flag into the checkbox. The null check covers calls made before
     * initView has bound the view.
     */
    private void updateRbCheck() {
        if (readCheck != null) {
            readCheck.setChecked(MainDialogFragment.isPrivacyChecked);
        }
    }

    /**
     * Order matters: the controller and the preferences must exist before initView, because
     * initView reads the saved users from sp. Event registration comes after the views exist so
     * handlers can touch them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controller = new SignInController(super.getActivity().getApplicationContext());
        sp = super.getActivity().getApplicationContext().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        initHeightAndWidthIsNeed();
        initView();
        EventBus.getDefault().register(this);
        checkHasCode();
    }


    /**
     * A configuration change can alter the username field's size. Dismissing fires the dismiss
     * listener, which resets the arrow icon, and nulling popView makes the next open rebuild the
     * list at the new width and row height.
     */
    public void onEventMainThread(ConfigurationEvent event) {
        if (popView != null && popView.isShowing()) {
            usernameDownDrawableClickTimes = 0;
            popView.dismiss();
            popView = null;
        }
    }

    /**
     * Balances the register call in onActivityCreated so the bus stops delivering events to this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds every view by name, wires all listeners and sets which username buttons start visible,
     * based on whether any saved users exist.
     */
    private void initView() {
        manager = new PreferebceManager(getActivity());
        layout_Username = (LinearLayout) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "ll_username"));
        tvContactTel = (TextView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "tv_contact_tel"));
        tvContactQq = (TextView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "tv_contact_qq"));
        et_Username = (EditText) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "et_username"));
        et_Username.clearFocus();
        layout_Password = (LinearLayout) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "ll_password"));
        et_Password = (EditText) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "et_password"));
        et_Password.clearFocus();
        layout_Verifycode = (LinearLayout) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(), "ll_verifycode"));
        ic_verifycode = (ImageView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(), "ic_verifycode"));
        ib_closebutton1 = (ImageView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(), "ib_closebutton1"));
        // The captcha row starts hidden, and captchaCodeEdit is always sent as an empty string.
        layout_Verifycode.setVisibility(View.GONE);

        // Contact details come from PreferebceManager.
        tvContactQq.setText(manager.getQQ());
        tvContactTel.setText(manager.getTelephone());

        ic_verifycode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getCapCode();
            }
        });

        // The close button posts SignUpBackToSignInEvent and logs a "back" click on the login
        // page.
        ib_closebutton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SignUpBackToSignInEvent event = new SignUpBackToSignInEvent();
                EventBus.getDefault().post(event);
                StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                        .setActionId("click")
                        .setPageName("login")
                        .setMaterial("back")
                        .build());
            }
        });

        // Mirrors each field's focus onto its enclosing row's selected state, so the row's
        // background selector can highlight the active field.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int id = v.getId();
                if (id == et_Username.getId()) {// Username has a focus
                    if (hasFocus) {
                        layout_Username.setSelected(true);
                    } else {
                        layout_Username.setSelected(false);
                    }
                } else if (id == et_Password.getId()) {
                    if (hasFocus) {
                        layout_Password.setSelected(true);
                    } else {
                        layout_Password.setSelected(false);
                    }
                }
            }
        };
        et_Username.setOnFocusChangeListener(focusChangeListener);
        et_Password.setOnFocusChangeListener(focusChangeListener);

        // Full-screen extracted editing is turned off only on API 28 and lower. Next moves from
        // the name field to the password field, and Done closes the keyboard.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            et_Username.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
            et_Password.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        }

        tv_signin = (TextView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "tv_signin"));
        tv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: an empty name, then an empty password, then missing
                // consent. Only the first failure is reported. With consent missing, the warning
                // dialog appears instead of a sign-in.
                StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                        .setActionId("click")
                        .setPageName("login")
                        .setMaterial("login")
                        .build());
                // The inputs are copied into fields because the login callback reads userNameEdit
                // and userPasswordEdit later, when it stores the credentials.
                userNameEdit = et_Username.getText().toString();
                userPasswordEdit = et_Password.getText().toString();
                captchaCodeEdit = "";
                if (TextUtils.isEmpty(userNameEdit)) {
                    showError("请输入Example账号或手机号", null);
                } else if (TextUtils.isEmpty(userPasswordEdit)) {
                    showError(null, "请输入密码");
                } else if (!readCheck.isChecked()) {
                    createWarningDialog();
                } else {
                    login();
                }
            }
        });

        ib_UsernameCancel = (ImageButton) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "ib_usercancel"));
        ib_PasswordCancel = (ImageButton) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "ib_passwordcancel"));
        ib_PasswordCancel.setVisibility(View.INVISIBLE);
        ib_passwordvisible = (ImageButton) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "ib_passwordvisible"));
        ib_passwordvisible.setVisibility(View.INVISIBLE);
        // Switches the field between the visible and the masked password variation and swaps the
        // eye icon to match.
        ib_passwordvisible.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isHidden) {
                    ib_passwordvisible.setImageResource(Utils.getDrawable(getActivity(), "passwordshow_press"));
                    // display login password
                    et_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    ib_passwordvisible.setImageResource(Utils.getDrawable(getActivity(), "passwordnotshow_normal"));
                    // hide login password
                    et_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isHidden = !isHidden;

                // Changing the input type can move the cursor, so the selection is put back at the
                // end of the text.
                CharSequence text = et_Password.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
        ib_UsernameDown = (ImageButton) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "ib_down"));

        // Each preference key is a saved user name. An empty store yields a zero-length array,
        // which selects the branches below.
        String[] savedUsers = null;
        if (sp.getAll() != null) {
            savedUsers = new String[sp.getAll().size()];
            savedUsers = sp.getAll().keySet().toArray(new String[]{});
        }

        // The clear-name button follows the text only when no users are saved. Otherwise the
        // drop-down arrow takes that slot and the clear button stays GONE.
        if (savedUsers != null) {
            if (savedUsers.length == 0) {
                et_Username.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && s.length() > 0) {
                            ib_UsernameCancel.setVisibility(View.VISIBLE);
                        } else {
                            ib_UsernameCancel.setVisibility(View.INVISIBLE);
                        }
                    }
                });

            }
        }

        // The clear and show-password buttons appear only while the password field holds text.
        et_Password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    ib_PasswordCancel.setVisibility(View.VISIBLE);
                    ib_passwordvisible.setVisibility(View.VISIBLE);
                } else {
                    ib_PasswordCancel.setVisibility(View.INVISIBLE);
                    ib_passwordvisible.setVisibility(View.INVISIBLE);
                }
            }
        });

        // With saved users, the drop-down arrow shows and the clear-name button is GONE. Without
        // them, the arrow is GONE and the clear button waits, INVISIBLE, for the text watcher.
        if (savedUsers != null && savedUsers.length > 0) {
            ib_UsernameDown.setVisibility(View.VISIBLE);
            ib_UsernameCancel.setVisibility(View.GONE);
        } else {
            ib_UsernameDown.setVisibility(View.GONE);
            ib_UsernameCancel.setVisibility(View.INVISIBLE);
        }
        tv_tosignup = (TextView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "tv_tosignup"));
        tv_toforgetpassword = (TextView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "tv_forgetpassword"));
        // One listener serves several views and tells them apart by id. The agreement and privacy
        // fields are assigned a few lines later, which still works because they are read only when
        // a click arrives.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == tv_tosignup.getId()) {
                    EventBus.getDefault().post(new ToSignInByQQEvent());
                    StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                            .setActionId("click")
                            .setPageName("login")
                            .setMaterial("qqlogin")
                            .setColumn1(Game2345SDK.getGameId())
                            .build());
                } else if (id == tv_toforgetpassword.getId()) {
                    StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                            .setActionId("click")
                            .setPageName("login")
                            .setMaterial("forget")
                            .build());
                    Utils.openUrlWithBrowser("http://account.example/find?type=password",
                            SignInFragment.this.getActivity().getApplicationContext());
                } else if (id == ib_UsernameCancel.getId()) {
                    et_Username.setText("");
                } else if (id == ib_PasswordCancel.getId()) {
                    et_Password.setText("");
                } else if (id == ib_UsernameDown.getId()) {
                    // Each arrow press bumps the counter; usernameDownToggle then opens on odd
                    // values and closes on even ones.
                    usernameDownDrawableClickTimes++;
                    usernameDownToggle();

                } else if (id == tv_agreementContent.getId()) {
                    Game2345SDK.toWebView(manager.getAgreementUrl(), getActivity());
                } else if (id == tv_privacyContent.getId()) {
                    Game2345SDK.toWebView(manager.getPrivacyUrl(), getActivity());
                }
            }
        };
        // The agreement and privacy links reuse this listener once they are bound below.
        tv_tosignup.setOnClickListener(clickListener);
        tv_toforgetpassword.setOnClickListener(clickListener);
        ib_UsernameCancel.setOnClickListener(clickListener);
        ib_PasswordCancel.setOnClickListener(clickListener);
        ib_UsernameDown.setOnClickListener(clickListener);

        tv_agreementContent = (TextView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "tv_agreement"));
        tv_agreementContent.setOnClickListener(clickListener);
        tv_privacyContent = (TextView) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "tv_privacy"));
        tv_privacyContent.setOnClickListener(clickListener);
        // init checkbox
        readCheck = (CheckBox) getView().findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                "readcheck"));
        // Every change to the checkbox writes through to the shared consent flag.
        readCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainDialogFragment.isPrivacyChecked=isChecked;
            }
        });
        // Runs after the listener is attached, so setting the box from the shared flag writes the
        // same value straight back.
        updateRbCheck();
    }


    /**
     * Posts a progress-dialog event, hashes the password and calls the controller. If the hash is
     * an empty string, no request is sent.
     */
    private void login() {
        ProgressDialogEvent event = new ProgressDialogEvent();
        EventBus.getDefault().post(event);

        showError(null, null);
        String userPasswordMD5 = MD5Utils.string2MD5(userPasswordEdit);
        if (!TextUtils.isEmpty(userPasswordMD5)) {
            // Only the MD5 hash goes to the controller. The plain password is kept in
            // userPasswordEdit so it can be stored encrypted on success.
            controller.signIn(userNameEdit, userPasswordMD5, captchaCodeEdit, new BaseController.SigninCallBack() {
                @Override
                public void callback(boolean isSuccess, String msg) {
                    // MainDialogEvent is posted for both outcomes, so listeners can end the
                    // progress state whether or not sign-in worked.
                    MainDialogEvent event = new MainDialogEvent();
                    event.success = isSuccess;
                    EventBus.getDefault().post(event);
                    if (isSuccess) {
                        // On success the user name becomes a preference key holding the
                        // DES-encrypted password; a repeat sign-in with the same name overwrites
                        // that value. If encryption throws, nothing is stored, but
                        // SignInResultEvent is still posted.
                        SharedPreferences.Editor editor = sp.edit();
                        try {
                            DESUtils desUtils = new DESUtils();
                            editor.putString(userNameEdit, desUtils.encrypt(userPasswordEdit));
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SignInResultEvent event1 = new SignInResultEvent();
                        event1.success = isSuccess;
                        EventBus.getDefault().post(event1);
                    } else {
                        // On failure the server message shows once as a short toast and again,
                        // through showError, as a long toast.
                        Toast.makeText(SignInFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                        showError(msg, null);
                        checkHasCode();
                    }

                }
            });
        }

    }

    private void checkHasCode() {
    }

    private void getCapCode() {
    }


    // Builds the drop-down list of saved user names below the username field.
    private void initPopupWindow() {

        // The popup takes the username row's width, and every entry takes that row's height. Both
        // are measured sizes, which are known only after layout has run; a button click happens
        // only after that point.
        int height = layout_Username.getHeight();
        int width = layout_Username.getWidth();

        final LinearLayout rootLayout = (LinearLayout) super.getActivity().getLayoutInflater()
                .inflate(Utils.getLayout(super.getActivity().getApplicationContext(), "poupwindiw_usersdown"), null);

        // Reread on each build so the list matches the stored keys, including ones added by
        // sign-ins since the last build.
        users = new String[sp.getAll().size()];
        users = sp.getAll().keySet().toArray(new String[]{});
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        // Picking an entry fills the name and the decrypted password, then forces the counter to
        // the even value 2 so the toggle closes the popup. If decryption throws, the password
        // field keeps its previous text.
        View.OnClickListener userClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clickUser = ((TextView) v).getText().toString();
                et_Username.setText(clickUser);
                String value = sp.getString(clickUser, "");
                try {
                    DESUtils decryptUtils = new DESUtils();
                    et_Password.setText(decryptUtils.decrypt(value));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                usernameDownDrawableClickTimes = 2;
                usernameDownToggle();

            }
        };

        LinearLayout layout;
        for (int i = 0; i < users.length; i++) {
            layout = (LinearLayout) super.getActivity().getLayoutInflater()
                    .inflate(Utils.getLayout(super.getActivity().getApplicationContext(),
                            "textview_downuser"), null);
            TextView tv_user = (TextView) layout.findViewById(Utils.getId(super.getActivity().getApplicationContext(),
                    "tv_user"));
            tv_user.setText(users[i]);
            tv_user.setOnClickListener(userClickListener);

            ImageButton ib_userdelete = (ImageButton) layout.findViewById(Utils.getId(super.getActivity()
                    .getApplicationContext(), "ib_userdelete"));
            // Each row's delete button removes that row from the popup and its preference key. If
            // the deleted name is the one in the field, both fields are cleared.
            ib_userdelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing the row from the list does not detach the button from its row, so
                    // the row's first child, the name TextView, can still be read. This relies on
                    // tv_user being child 0 of textview_downuser.
                    rootLayout.removeView((ViewGroup) v.getParent());
                    TextView user = (TextView) ((ViewGroup) v.getParent()).getChildAt(0);
                    String deleteUser = user.getText().toString();
                    sp.edit().remove(deleteUser).commit();
                    if (et_Username.getText().toString().equals(deleteUser)) {
                        et_Username.setText("");
                        et_Password.setText("");
                    }

                    // When the last row is deleted the arrow is hidden. Its key is gone, so on the
                    // next build savedUsers will be empty too.
                    if (rootLayout.getChildCount() < 1) {
                        ib_UsernameDown.setVisibility(View.GONE);
                    }
                }
            });
            rootLayout.addView(layout, contentParam);
        }

        // The popup is focusable and dismisses on an outside touch. The background drawable is set
        // so that an outside touch can close it.
        popView = new PopupWindow(rootLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        popView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(Utils.getColor(super.getActivity()
                .getApplicationContext(), "color_userdown_nomal"))));
        popView.update();
        // However the popup closes (outside touch, picking a user, a configuration event), the
        // counter becomes even and the arrow icon returns to its down state.
        popView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                usernameDownDrawableClickTimes = 2;
                usernameDownToggle();
            }
        });
    }

    /**
     * Odd counter: shows the up arrow and opens the popup, building it first if none is cached.
     * Even counter: shows the down arrow and dismisses the popup if it is showing.
     */
    private void usernameDownToggle() {
        if (usernameDownDrawableClickTimes % 2 == 1) {
            ib_UsernameDown.setImageDrawable(
                    getResources().getDrawable(Utils.getDrawable(super.getActivity().getApplicationContext(),
                            "selector_usereditup")));
            if (popView == null) {
                initPopupWindow();
            }
            if (!popView.isShowing()) {
                popView.showAsDropDown(layout_Username);

            }
        } else {
            ib_UsernameDown.setImageDrawable(
                    getResources().getDrawable(Utils.getDrawable(super.getActivity().getApplicationContext(),
                            "selector_usereditdown")));
            if (popView != null && popView.isShowing()) {
                popView.dismiss();
            }
        }
    }


    /**
     * Shows at most one message, and the user message wins: showError("a", "b") shows "a",
     * showError(null, "b") shows "b", and showError(null, null) shows nothing.
     */
    private void showError(String userString, String passwordString) {
        if (!TextUtils.isEmpty(userString)) {
            showToast(userString);
        } else if (!TextUtils.isEmpty(passwordString)) {
            showToast(passwordString);
        }
    }

    /**
     * Empty or null messages are ignored. Uses the application context, so the toast does not
     * depend on the activity's lifetime.
     */
    protected void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(super.getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any earlier warning dialog is dismissed first, so repeated sign-in presses never stack
     * dialogs.
     */
    private void createWarningDialog() {
        if (checkDialog != null) {
            checkDialog.dismiss();
        }

        checkDialog = new Dialog(getActivity(), Utils.getStyle(getActivity(), "dialog_belongto2345"));
        View view = LayoutInflater.from(getActivity()).inflate(Utils.getLayout(getActivity(),
                "dialog_agree_warning"), null);
        view.findViewById(Utils.getId(getActivity(), "tv_disagree")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
            }
        });
        TextView tvAgreeTips = ((TextView) view.findViewById(Utils.getId(getActivity(), "tv_agree_tips")));

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("在您注册登录账号之前，请仔细阅读并同意《用户协议》、《隐私政策》，我们将严格按照您统一的各项条款" +
                "使用您的信息，并提供更好的服务。");
        String agreement = "《用户协议》";
        String privacy = "《隐私政策》";
        /*** 可点击的文字内容 **/
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Game2345SDK.toWebView(manager.getAgreementUrl(), getActivity());
            }

            // Keeps the link styling without the default underline. The colour comes from the
            // ForegroundColorSpan below.
            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);//去除下划线
                }
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Game2345SDK.toWebView(manager.getPrivacyUrl(), getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);//去除下划线
                }
            }
        };
        /** 可点击文字的位置 **/
        builder.setSpan(agreementSpan, 19, 19 + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The offsets are fixed character positions in the text above. The first bracketed title
        // starts at index 19 and runs six characters to 25. The second starts at 26, after the
        // separator at 25, and ends at 32. Changing the sentence means recounting both offsets.
        builder.setSpan(privacySpan, 26, 26 + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //字体颜色设置
        ForegroundColorSpan foregroundColorSpanA = new ForegroundColorSpan(Color.parseColor("#3097fd"));
        builder.setSpan(foregroundColorSpanA, 19, 19 + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpanB = new ForegroundColorSpan(Color.parseColor("#3097fd"));
        builder.setSpan(foregroundColorSpanB, 26, 26 + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreeTips.setText(builder);
        // LinkMovementMethod is what makes the ClickableSpans receive taps inside the TextView.
        tvAgreeTips.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(Utils.getId(getActivity(), "ib_closebutton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
            }
        });
        // Agreeing closes the dialog and ticks the box, which also sets the shared consent flag
        // through its listener. It then signs in with the name and password already captured by
        // the sign-in click.
        view.findViewById(Utils.getId(getActivity(), "tv_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
                readCheck.setChecked(true);
                login();
            }
        });
        checkDialog.setContentView(view);
        checkDialog.show();
    }
}
