/*
 * Presents the QQ page of the account dialog: a QQ login button, a browser-based QQ login link,
 * the agreement and privacy links, a consent checkbox and support contacts. Both login actions
 * need consent. If the box is unticked, a warning dialog appears, and its agree button ticks the
 * box and then runs the same action. The checkbox mirrors the static
 * MainDialogFragment.isPrivacyChecked, so consent carries across pages that read that flag.
 * Results go out as EventBus events: a progress event before the QQ login, a MainDialogEvent after
 * it, and a statistic plus a SignInResultEvent on success.
 */
package com.elnezo.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.MainDialogEvent;
import com.elnezo.account.model.event.ProgressDialogEvent;
import com.elnezo.account.model.event.SignInResultEvent;
import com.elnezo.account.model.event.ToSigninEvent;
import com.elnezo.http.Constants;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

@SuppressLint("ValidFragment")
public class QQSignInFragment extends BaseFragment {
    private TextView tvContactQq;
    private TextView tvContactTel;
    private TextView tvQQSignIn;
    private TextView tvQQBind, tv_agreementContent, tv_privacyContent;
    private TextView tvQQLoginError;
    private TextView tvQQTips;

    CheckBox readCheck;
    private ImageView ibClosebutton1;
    /**
     * Holds the current consent warning so that a new one can dismiss the old one before it shows.
     */
    private Dialog checkDialog;

    private PreferebceManager manager;

    /**
     * Copies the shared consent flag into the checkbox. Before initView has run, readCheck is null
     * and nothing happens.
     */
    private void updateRbCheck() {
        if (readCheck != null) {
            readCheck.setChecked(MainDialogFragment.isPrivacyChecked);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeightAndWidthIsNeed();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflater does not apply the layout root's layout_* attributes.
        View qqView = inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_qq_signin"), null);
        initView(qqView);
        return qqView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-syncs on show because the shared flag may have changed while another page was
        // visible.
        if (!hidden) {
            updateRbCheck();
        }
    }


    private void initView(View qqView) {
        // Returns early on a null view, which leaves every view field null; showError and
        // updateRbCheck then do nothing.
        if (qqView == null) {
            return;
        }
        manager = new PreferebceManager(getActivity());

        //条款链接:用户协议，隐私协议
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == tv_agreementContent.getId()) {
                    Game2345SDK.toWebView(manager.getAgreementUrl(), getActivity());
                } else if (id == tv_privacyContent.getId()) {
                    Game2345SDK.toWebView(manager.getPrivacyUrl(), getActivity());
                }
            }
        };
        tvContactTel = (TextView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_contact_tel"));//客服电话
        tvContactQq = (TextView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_contact_qq"));//客服qq
        tvQQLoginError = (TextView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_login_error"));  //错误提示
        tv_agreementContent = (TextView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_agreement"));//用户协议
        tv_agreementContent.setOnClickListener(onClickListener);
        tv_privacyContent = (TextView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_privacy"));
        tv_privacyContent.setOnClickListener(onClickListener);  //隐私协议
        readCheck = (CheckBox) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "readcheck"));  //用户条款同意选择

        //h5登录页
        tvQQBind = (TextView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_qq_bind_phone"));
        // Without consent, the browser opens only after the user agrees in the warning dialog. In
        // both cases the error line is cleared first.
        tvQQBind.setOnClickListener(view -> {
            if (!readCheck.isChecked()) {
                createWarningDialog(view1 -> {
                    showError(null);
                    Utils.openUrlWithBrowser(Constants.BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=loginByQq", getActivity().getApplicationContext());
                });
            } else {
                showError(null);
                Utils.openUrlWithBrowser(Constants.BASE_BUSINESS_URL + "/index.php?c=apiGameSdk&d=loginByQq", getActivity().getApplicationContext());

            }
        });


        //返回按钮
        ibClosebutton1 = (ImageView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "ib_closebutton1"));
        // Leaves this page by posting ToSigninEvent; its subscriber decides which page comes next.
        ibClosebutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToSigninEvent event = new ToSigninEvent();
                EventBus.getDefault().post(event);

            }
        });

        tvQQTips = (TextView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_qq_login_tips"));
        // The tip from preferences replaces the layout's text only when it is non-empty; otherwise
        // the layout's own text stays.
        String qqTips = new PreferebceManager(getActivity()).getTipsForQQLogin();
        if (!TextUtils.isEmpty(qqTips)) {
            tvQQTips.setText(qqTips);
        }
        //QQ登录
        tvQQSignIn = (TextView) qqView.findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_qq_login"));
        tvQQSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("pg", "00000");
                // Both branches run the same sequence. The unticked branch runs it from the
                // warning dialog's agree button, after the box has been ticked.
                if (!readCheck.isChecked()) {
                    createWarningDialog(view1 -> {
                        showError(null);
                        // The progress event goes out before the login starts. The MainDialogEvent
                        // posted in the callback then carries the result, whether it succeeded or
                        // failed.
                        ProgressDialogEvent event = new ProgressDialogEvent();
                        EventBus.getDefault().post(event);
                        //显示进度条，登录结果通过事件通知

                        new QQController().signInWithQQ(getActivity(), new BaseController.SigninCallBack() {
                            @Override
                            public void callback(boolean isSuccess, String msg) {
                                MainDialogEvent event = new MainDialogEvent();
                                event.success = isSuccess;
                                EventBus.getDefault().post(event);
                                if (isSuccess) {
                                    StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                                            .setActionId("success")
                                            .setPageName("qqlogin")
                                            .build());
                                    SignInResultEvent resultEvent = new SignInResultEvent();
                                    resultEvent.success = isSuccess;
                                    EventBus.getDefault().post(resultEvent);
                                } else {
                                    // On failure msg may be null, as on cancel, and showError then
                                    // clears the line instead of showing text.
                                    showError(msg);
                                }
                            }
                        });
                    });
                } else {
                    showError(null);
                    ProgressDialogEvent event = new ProgressDialogEvent();
                    EventBus.getDefault().post(event);

                    //显示进度条，登录结果通过事件通知

                    new QQController().signInWithQQ(getActivity(), new BaseController.SigninCallBack() {
                        @Override
                        public void callback(boolean isSuccess, String msg) {
                            MainDialogEvent event = new MainDialogEvent();
                            event.success = isSuccess;
                            EventBus.getDefault().post(event);
                            if (isSuccess) {
                                StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                                        .setActionId("success")
                                        .setPageName("qqlogin")
                                        .build());
                                SignInResultEvent resultEvent = new SignInResultEvent();
                                resultEvent.success = isSuccess;
                                EventBus.getDefault().post(resultEvent);
                            } else {
                                showError(msg);
                            }
                        }
                    });
                }
            }
        });
        // Ticking or unticking writes straight to the shared static flag. setChecked calls from
        // updateRbCheck or the warning dialog also pass through here when they change the state.
        readCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainDialogFragment.isPrivacyChecked = isChecked;
            }
        });
        updateRbCheck();


        // The support QQ number and telephone are read from preferences each time the view is
        // built.
        tvContactQq.setText(manager.getQQ());
        tvContactTel.setText(manager.getTelephone());

    }


    /**
     * A null or empty msg clears the error line, and a call made before the view exists does
     * nothing.
     */
    final void showError(String msg) {
        if (tvQQLoginError == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            tvQQLoginError.setText("");
            return;
        }
        tvQQLoginError.setText(msg);
    }


    final void createWarningDialog(final View.OnClickListener onClickListener) {

        // Dismisses any earlier warning so this fragment never stacks two warnings and checkDialog
        // refers to the one showing.
        if (checkDialog != null) {
            checkDialog.dismiss();
        }
        // The dialog style is looked up by resource name at runtime.
        checkDialog = new Dialog(getActivity(), Utils.getStyle(getActivity(), "dialog_belongto2345"));


        final View rootView = LayoutInflater.from(getActivity()).inflate(Utils.getLayout(getActivity(), "dialog_agree_warning"), null);
        // Disagree only dismisses, as the close button does. The pending action is dropped and the
        // checkbox stays unticked.
        rootView.findViewById(Utils.getId(getActivity(), "tv_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDialog.dismiss();

            }
        });

        TextView tvAgreeTips = (TextView) rootView.findViewById(Utils.getId(getActivity(), "tv_agree_tips"));
        //特别的，因为这个需要插入两个网页
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String contentValue = "在您注册登录账号之前，请仔细阅读并同意《用户协议》、《隐私政策》，我们将严格按照您统一的各项条款使用您的信息，并提供更好的服务。";
        builder.append(contentValue);
        // The updateDrawState overrides drop the underline and skip the default link styling, so
        // the blue colour comes from the ForegroundColorSpans set below.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Game2345SDK.toWebView(manager.getAgreementUrl(), getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Game2345SDK.toWebView(manager.getPrivacyUrl(), getActivity());

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        };
        // Offsets index characters of contentValue: 19..25 covers 《用户协议》 at indices 19 to 24, and
        // 26..32 covers 《隐私政策》 at 26 to 31. Any edit to the text before or inside these titles
        // must move these numbers.
        builder.setSpan(clickableSpan1, 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan2, 26, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")), 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")), 26, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreeTips.setText(builder);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpans; without it the
        // spans do not respond to taps.
        tvAgreeTips.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(Utils.getId(getActivity(), "ib_closebutton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDialog.dismiss();
            }
        });

        rootView.findViewById(Utils.getId(getActivity(), "tv_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking the box here sets the shared flag through the checkbox listener before
                // the pending action runs, so a later attempt skips the warning.
                checkDialog.dismiss();
                readCheck.setChecked(true);
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }


            }
        });


        checkDialog.setContentView(rootView);
        checkDialog.show();


    }


}
