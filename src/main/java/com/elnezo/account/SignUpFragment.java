/*
 * Runs the sign-up screen: it finds views by resource name, validates the username, password and
 * optional captcha locally, and hands registration to a SignUpController whose callbacks update
 * the screen. Startup order matters: onActivityCreated builds the controller, then initView wires
 * views and listeners, then checkHasCode asks the controller whether the captcha row should
 * appear. A sign-up tap copies the field text into fields that register and its callbacks read
 * later; if the agreement box is unchecked, a dialog asks first, and its agree button ticks the
 * box and registers. Success stores an encrypted password and posts a RegisterResultEvent on the
 * EventBus.
 */
package com.elnezo.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.floating.utils.DESUtils;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.RegisterResultEvent;
import com.elnezo.account.model.event.SignUpBackToSignInEvent;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * Fragment owning all view references for the sign-up form; most fields are assigned in initView
 * and are null before onActivityCreated runs.
 */
public class SignUpFragment extends BaseFragment {
	public static final int FROM_CODE_MSG = 0;
	public static final int FROM_PASSWORD = 1;
	private SignUpController controller = null;
	private TextView tv_signup;
	private ImageButton ib_usernameCancel, ib_passwordCancel,
			ib_passwordvisible;
	private TextView tv_passwordError, tv_passwordErrorBlank, tv_privacyContent,
			tv_agreementContent;
	/**
	 * The three input fields; their text is read on each sign-up tap, not kept in sync
	 * continuously.
	 */
	private EditText et_Username, et_Password, et_Verifycode;
	/**
	 * Row containers around each input; their selected and pressed states drive focus and error
	 * highlighting.
	 */
	private LinearLayout layout_Username, layout_Password, layout_Verifycode;
	// 同意协议
	private CheckBox readCheck;
	private TextView tv_qqsignup;
	/**
	 * usernameToBe is the last username sent for a remote check, so an unchanged name is not
	 * checked twice; the other three hold the text captured on the latest sign-up tap and are what
	 * register sends.
	 */
	private String usernameToBe, userNameEdit, userPasswordEdit, captchaCodeEdit;
	private ImageView ic_verifycode;
	/**
	 * True while the password is masked; the visibility button flips it on each click.
	 */
	private boolean isHidden = true;
	// 文件存储
	private PreferebceManager manager;
	/**
	 * Holds the newest agreement dialog so its inner listeners can dismiss it.
	 */
	private Dialog checkDialog;

	/**
	 * Inflates the landscape layout, looked up by name through Utils.getLayout rather than a
	 * generated id, with no parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(Utils.getLayout(getActivity()
				.getApplicationContext(), "fragment_signup_landscape"), null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * controller must exist before checkHasCode uses it, and initView must run before checkHasCode
	 * because the captcha callback touches layout_Verifycode and ic_verifycode.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		controller = new SignUpController(getActivity());
		initHeightAndWidthIsNeed();
		initView();
		checkHasCode();
	}

	/**
	 * Looks up each view by name and attaches its listeners; every lookup needs getView(), so this
	 * only works after onCreateView has returned a view.
	 */
	private void initView() {
		manager = new PreferebceManager(getActivity());
		layout_Username = (LinearLayout) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"ll_username"));
		et_Username = (EditText) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"et_username"));
		et_Username.clearFocus();
		layout_Password = (LinearLayout) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"ll_password"));
		et_Password = (EditText) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"et_password"));
		et_Password.clearFocus();
		layout_Verifycode = (LinearLayout) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"ll_verifycode"));
		et_Verifycode = (EditText) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"et_verifycode"));
		ic_verifycode = (ImageView) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"ic_verifycode"));
		// Captcha row starts hidden; checkHasCode or a 406 registration status reveals it.
		layout_Verifycode.setVisibility(View.GONE);
		ic_verifycode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCapCode();
			}
		});
		// Highlights the row that has focus; when the password field gains or loses focus, a
		// non-empty username that differs from usernameToBe is sent for a remote check.
		OnFocusChangeListener focusListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int id = v.getId();
				if (id == et_Username.getId()) {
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
					final String username = et_Username.getText().toString();
					if (!TextUtils.isEmpty(username)
							&& !username.equals(usernameToBe)) {
						// Clears any earlier message before the remote check; only a failing check
						// writes a new username error.
						showError(null, null);
						controller.checkUsername(username,
								new BaseController.SigninCallBack() {
									@Override
									public void callback(boolean success,
											String msg) {
										if (!success) {
											showError(msg, null);
										}
									}

								});
						// Recorded right after the request, whatever its result, so refocusing the
						// password without editing the name sends nothing.
						usernameToBe = username;
					}
				}
			}
		};
		// Shows the clear button only while the username has text; the button field is assigned
		// further down this method, which works because no text change happens before then.
		et_Username.addTextChangedListener(new TextWatcher() {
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
				if (s != null && s.length() > 0) {
					ib_usernameCancel.setVisibility(View.VISIBLE);
				} else {
					ib_usernameCancel.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Same rule for the password, which also toggles the show-password button.
		et_Password.addTextChangedListener(new TextWatcher() {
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
				if (s != null && s.length() > 0) {
					ib_passwordCancel.setVisibility(View.VISIBLE);
					ib_passwordvisible.setVisibility(View.VISIBLE);
				} else {
					ib_passwordCancel.setVisibility(View.INVISIBLE);
					ib_passwordvisible.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_Username.setOnFocusChangeListener(focusListener);
		et_Password.setOnFocusChangeListener(focusListener);
		tv_signup = (TextView) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(), "tv_signup"));
		// Validation stops at the first failed rule and shows only that message. Example: name "a"
		// fails the 2-character minimum; a 25-character name fails the 24 maximum; a 5-character
		// password fails the 6 minimum, 21 fails the 20 maximum. The captcha is required only
		// while its row is visible.
		tv_signup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameEdit = et_Username.getText().toString();
				userPasswordEdit = et_Password.getText().toString();
				captchaCodeEdit = et_Verifycode.getText().toString();

				if (TextUtils.isEmpty(userNameEdit)) {
					showError("请输入用户名", null);
				} else if (userNameEdit.length() < 2) {
					showError("最少2个字符 ", null);
				} else if (userNameEdit.length() > 24) {
					showError("最多24个字符 ", null);
				} else if (TextUtils.isEmpty(userPasswordEdit)) {
					showError(null, "请输入密码");
				} else if (userPasswordEdit.length() < 6) {
					showError(null, "您输入的密码位数过短");
				} else if (userPasswordEdit.length() > 20) {
					showError(null, "您输入的密码位数过长");
				} else if (layout_Verifycode.getVisibility() == View.VISIBLE
						&& TextUtils.isEmpty(captchaCodeEdit)) {
					showError("请输入验证码", null);
				} else {
					// All checks passed, so the message line is reset before either the agreement
					// dialog or registration.
					showError(null, null);
					if (!readCheck.isChecked()) {
						createWarningDialog();
					} else {
						register();
					}
				}
			}
		});
		tv_passwordError = (TextView) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"tv_passworderror"));
		tv_passwordErrorBlank = (TextView) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"tv_passworderror_blank"));
		ib_usernameCancel = (ImageButton) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"ib_usercancel"));
		ib_usernameCancel.setVisibility(View.INVISIBLE);
		ib_passwordCancel = (ImageButton) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"ib_passwordcancel"));
		ib_passwordCancel.setVisibility(View.INVISIBLE);
		ib_passwordvisible = (ImageButton) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"ib_passwordvisible"));
		ib_passwordvisible.setVisibility(View.INVISIBLE);
		ib_passwordvisible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isHidden starts true, so the first click unmasks the text and swaps to the shown
				// icon; the next masks it again.
				if (isHidden) {
					ib_passwordvisible.setImageResource(Utils.getDrawable(
							getActivity(), "passwordshow_press"));
					et_Password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					ib_passwordvisible.setImageResource(Utils.getDrawable(
							getActivity(), "passwordnotshow_normal"));
					et_Password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type moves the cursor, so the selection is put back at the
				// end of the text.
				isHidden = !isHidden;
				// 光标移到文本末尾
				CharSequence text = et_Password.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
		// 隐私文本和协议文本
		tv_agreementContent = (TextView) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"tv_agreement"));
		tv_privacyContent = (TextView) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(), "tv_privacy"));
		// checkbox
		readCheck = (CheckBox) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(), "readcheck"));
		// 返回登录
		tv_qqsignup = (TextView) getView().findViewById(
				Utils.getId(getActivity().getApplicationContext(),
						"tv_qqsignup"));
		// Going back to sign-in is left to whichever subscriber handles SignUpBackToSignInEvent.
		tv_qqsignup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUpBackToSignInEvent event = new SignUpBackToSignInEvent();
				EventBus.getDefault().post(event);
			}
		});
		// One listener shared by four views, chosen by view id: the two clear buttons empty their
		// fields, and the two text links open the agreement or privacy page whose URL comes from
		// the preference manager.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == ib_usernameCancel.getId()) {
					et_Username.setText("");
				} else if (id == ib_passwordCancel.getId()) {
					et_Password.setText("");
				} else if (id == tv_agreementContent.getId()) {
					Game2345SDK.toWebView(manager.getAgreementUrl(),
							getActivity());
				} else if (id == tv_privacyContent.getId()) {
					Game2345SDK.toWebView(manager.getPrivacyUrl(),
							getActivity());
				}
			}
		};
		ib_usernameCancel.setOnClickListener(clickListener);
		ib_passwordCancel.setOnClickListener(clickListener);
		tv_agreementContent.setOnClickListener(clickListener);
		tv_privacyContent.setOnClickListener(clickListener);
	}

	/** 协议提示弹框 */
	private void createWarningDialog() {
		// Builds a fresh dialog on each call and overwrites checkDialog, which its button
		// listeners dismiss.
		checkDialog = new Dialog(getActivity(), Utils.getStyle(getActivity(),
				"dialog_belongto2345"));
		// 绑定布局
		View view = LayoutInflater.from(getActivity()).inflate(
				Utils.getLayout(getActivity(), "dialog_agree_warning"), null);
		view.findViewById(Utils.getId(getActivity(), "tv_disagree"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						checkDialog.dismiss();
					}
				});
		TextView tvAgreeTips = (TextView) view.findViewById(Utils.getId(
				getActivity(), "tv_agree_tips"));
		// 同意协议和隐私协议点击的sapn
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		// The span offsets below depend on this exact text: characters 19 to 24 are the bracketed
		// user agreement title and 26 to 31 the bracketed privacy policy title, with the separator
		// at 25. Editing the sentence means recounting these indices.
		spanBuilder
				.append("在您注册登录账号之前，请仔细阅读并同意《用户协议》、《隐私政策》，我们将严格按照您统一的各项条款使用您的信息，并提供更好的服务。");
		// Opens the agreement page; updateDrawState removes the default underline, leaving the
		// colour span below as the only link styling.
		ClickableSpan agreementSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Game2345SDK.toWebView(manager.getAgreementUrl(),
						getActivity());

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				if (ds != null) {
					ds.setUnderlineText(false);
				}
			}
		};
		ClickableSpan privateSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Game2345SDK.toWebView(manager.getPrivacyUrl(),
						getActivity());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				if (ds != null) {
					ds.setUnderlineText(false);
				}
			}
		};
		// End offsets are exclusive, so 19 to 25 covers six characters, the title with both
		// brackets.
		spanBuilder.setSpan(agreementSpan, 19, 25,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(privateSpan, 26, 32,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体颜色
		spanBuilder
				.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")),
						19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder
				.setSpan(new ForegroundColorSpan(Color.parseColor("#3097fd")),
						26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreeTips.setText(spanBuilder);
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
		tvAgreeTips.setMovementMethod(LinkMovementMethod.getInstance());
		// 关闭按钮
		view.findViewById(Utils.getId(getActivity(), "ib_closebutton"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						checkDialog.dismiss();
					}
				});
		// 同意
		view.findViewById(Utils.getId(getActivity(), "tv_agree"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Agreeing ticks the checkbox so later taps skip this dialog, then
						// registers using the text captured on the tap that opened it.
						checkDialog.dismiss();
						// 通过同意的直接注册
						readCheck.setChecked(true);
						register();
					}
				});
		checkDialog.setContentView(view);
		checkDialog.show();
	}

	/**
	 * Sends the captured values; the null checks keep it from running before any sign-up tap has
	 * filled them. Both callbacks return early once the fragment is detached, because
	 * getActivity() and the views are needed afterwards.
	 */
	private void register() {
		if (controller != null && userNameEdit != null
				&& userPasswordEdit != null && captchaCodeEdit != null) {
			controller.register(userNameEdit, userPasswordEdit,
					captchaCodeEdit, new SignUpController.RegisterCallBack() {

						@Override
						public void callback(boolean success, String msg) {
							if (!isAdded()) {
								return;
							}
							// On success the password is encrypted with DESUtils and stored in the
							// "passwordFile" preferences, keyed by username; an encryption failure
							// is only logged, and the success event is posted either way.
							if (success) {
								// 保存密码密文
								SharedPreferences sharedPreferences = getActivity()
										.getApplicationContext()
										.getSharedPreferences("passwordFile",
												Context.MODE_PRIVATE);
								try {
									DESUtils des = new DESUtils();
									sharedPreferences
											.edit()
											.putString(userNameEdit,
													des.encrypt(userPasswordEdit))
											.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
								RegisterResultEvent event = new RegisterResultEvent();
								event.success = success;
								EventBus.getDefault().post(event);

							} else {
								showError(msg, null);
							}
						}

						// Variant carrying a status code; besides the shared success path, status
						// 406 reveals the captcha row and loads a new image so the user can retry.
						@Override
						public void callback(boolean success, String msg,
								int errorStatusCode) {
							if (!isAdded()) {
								return;
							}
							if (success) {
								// 保存密码密文
								SharedPreferences sharedPreferences = getActivity()
										.getApplicationContext()
										.getSharedPreferences("passwordFile",
												Context.MODE_PRIVATE);
								try {
									DESUtils des = new DESUtils();
									sharedPreferences
											.edit()
											.putString(userNameEdit,
													des.encrypt(userPasswordEdit))
											.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
								RegisterResultEvent event = new RegisterResultEvent();
								event.success = success;
								EventBus.getDefault().post(event);

							} else {
								showError(msg, null);
								if (errorStatusCode == 406) {
									layout_Verifycode
											.setVisibility(LinearLayout.VISIBLE);
									getCapCode();
								}
							}
						}
					});
		}
	}

	/** 拿验证码 */
	private void checkHasCode() {
		// The callback's boolean decides captcha visibility; when true an image is fetched at once
		// so the row never shows empty.
		controller.isNeedCaptchacode(new BaseController.SigninCallBack() {
			@Override
			public void callback(boolean show, String msg) {
				if (show) {
					layout_Verifycode.setVisibility(LinearLayout.VISIBLE);
					getCapCode();
				} else {
					layout_Verifycode.setVisibility(LinearLayout.GONE);
				}
			}
		});
	}

	/**
	 * Requests a new captcha image; a null bitmap leaves the current image unchanged. Also
	 * triggered by tapping the image.
	 */
	private void getCapCode() {
		controller.getVerifyCode(new SignUpController.GetCapCodeCallBack() {
			@Override
			public void callback(Bitmap capCode) {
				if (ic_verifycode != null && capCode != null) {
					ic_verifycode.setImageBitmap(capCode);
				}
			}
		});
	}

	// 处理错误提示信息
	private void showError(String usernameError, String passwordError) {

		if (!TextUtils.isEmpty(usernameError)) {
			tv_passwordError.setText(usernameError);
			tv_passwordError.setVisibility(TextView.VISIBLE);
			tv_passwordErrorBlank.setVisibility(TextView.GONE);
			layout_Username.setPressed(true);
			layout_Password.setPressed(false);
		} else if (!TextUtils.isEmpty(passwordError)) {
			tv_passwordError.setText(passwordError);
			tv_passwordError.setVisibility(TextView.VISIBLE);
			tv_passwordErrorBlank.setVisibility(TextView.GONE);
			layout_Password.setPressed(true);
			layout_Username.setPressed(false);
		} else {
			tv_passwordError.setText("");
			tv_passwordError.setVisibility(TextView.GONE);
			tv_passwordErrorBlank.setVisibility(TextView.VISIBLE);
			layout_Password.setPressed(false);
			layout_Username.setPressed(false);
		}

	}

	/**
	 * Shows a long toast; empty or null messages are ignored.
	 */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getActivity().getApplicationContext(), msg,
					Toast.LENGTH_LONG).show();
		}
	}
}
