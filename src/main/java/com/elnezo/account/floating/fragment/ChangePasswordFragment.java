/*
 * Builds a change-password form with three text fields. Watchers on each field track whether it
 * holds text, toggle its clear icon and call changeButtonStatus, so the submit button is enabled
 * only once all three are non-empty. On submit, the click listener checks that the two new entries
 * match and that the new one is 6 to 16 characters long, then changePassword hands the old and new
 * values to ChangePasswordController. A successful callback toasts the server message and goes
 * back; a failed one only toasts.
 */
package com.elnezo.account.floating.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.BaseController;
import com.elnezo.account.floating.http.ChangePasswordController;
import com.elnezo.util.Utils;

public class ChangePasswordFragment extends BackHandledFragment {

	private View view;

	private ImageView iv_back,iv_clean_old,iv_clean_password,iv_clean_new;

	private TextView commitButton;

	private EditText newPasswordAgainEditText;

	private EditText newPasswordEditText;

	private TextView oldPasswordEditText;

	private TextWatcher oldPasswordWatcher, newPasswordWatcher, newPasswordAgainWathcer;

	private View.OnClickListener mClickListener;

	/**
	 * Flags set by the three watchers. changeButtonStatus reads them together, so each must stay
	 * in step with its field's text.
	 */
	private boolean hasOldPassword = false, hasNewPassword = false, hasNewPasswordAgain = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name through Utils rather than through generated R
        // constants.
        view = inflater.inflate(Utils.getLayout(getActivity(), "fragment_changepassword"), container, false);
        initView();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show. Each setText fires that field's watcher, which resets its
		// flag, hides its clear icon and disables the submit button.
		oldPasswordEditText.setText("");
		newPasswordEditText.setText("");
		newPasswordAgainEditText.setText("");
	}

	private void initView()
	{
		iv_back = (ImageView) view.findViewById(Utils.getId(getActivity(),"iv_back"));
		iv_clean_old =(ImageView)view.findViewById(Utils.getId(getActivity(),"iv_clean_old"));
		iv_clean_password =(ImageView)view.findViewById(Utils.getId(getActivity(),"iv_clean_password"));
		iv_clean_new =(ImageView)view.findViewById(Utils.getId(getActivity(),"iv_clean_new"));
		oldPasswordEditText = (EditText) view.findViewById(Utils.getId(getActivity(), "tv_old_password"));
		newPasswordEditText = (EditText) view.findViewById(Utils.getId(getActivity(), "tv_password"));
		newPasswordAgainEditText = (EditText) view.findViewById(Utils.getId(getActivity(), "tv_password_again"));
		commitButton = (TextView) view.findViewById(Utils.getId(getActivity(), "tv_submit_password"));

		oldPasswordWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// TextUtils.isEmpty treats null and zero length alike, so the flag agrees with the
				// icon test below.
				hasOldPassword = !TextUtils.isEmpty(s);

				if(s!=null && s.length()>0){
					iv_clean_old.setVisibility(View.VISIBLE);
				}else{
					iv_clean_old.setVisibility(View.INVISIBLE);
				}
				changeButtonStatus();
			}
		};

		newPasswordWatcher =  new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hasNewPassword = !TextUtils.isEmpty(s);
				if(s!=null && s.length()>0){
					iv_clean_password.setVisibility(View.VISIBLE);
				}else{
					iv_clean_password.setVisibility(View.INVISIBLE);
				}
				changeButtonStatus();
			}
		};

		newPasswordAgainWathcer = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hasNewPasswordAgain = !TextUtils.isEmpty(s);
				if(s!=null && s.length()>0){
					iv_clean_new.setVisibility(View.VISIBLE);
				}else{
					iv_clean_new.setVisibility(View.INVISIBLE);
				}
				changeButtonStatus();
			}
		};

		mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				String oldPassword = oldPasswordEditText.getText().toString();
				String newPassword = newPasswordEditText.getText().toString();
				String newPasswordAgain = newPasswordAgainEditText.getText().toString();
				// Checks run in order: mismatch first, then length bounds on the new password.
				// Lengths of 6 and 16 pass, and a matching 5-character pair gets the too-short
				// toast. The old password is not checked here, because the button is only enabled
				// once it is non-empty.
				if(!newPassword.equals(newPasswordAgain)){
					Toast.makeText(getActivity(),"两次新密码不一致",Toast.LENGTH_LONG).show();
				}else if(newPassword.length() < 6){
					Toast.makeText(getActivity(),"您输入的密码位数过短",Toast.LENGTH_LONG).show();
				}else if(newPassword.length() > 16){
					Toast.makeText(getActivity(),"您输入的密码位数过长",Toast.LENGTH_LONG).show();
				}else{
					changePassword(oldPassword, newPassword);
				}
			}
		};

		oldPasswordEditText.addTextChangedListener(oldPasswordWatcher);

		newPasswordEditText.addTextChangedListener(newPasswordWatcher);

		newPasswordAgainEditText.addTextChangedListener(newPasswordAgainWathcer);

		commitButton.setOnClickListener(mClickListener);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow goes through the activity's back handling rather than removing
				// the fragment directly.
				getActivity().onBackPressed();
			}

		});

		iv_clean_old.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires the watcher, which hides this icon and disables submit.
				oldPasswordEditText.setText("");
			}

		});
		iv_clean_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPasswordEditText.setText("");
			}

		});
		iv_clean_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPasswordAgainEditText.setText("");
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	private void changePassword(String oldPassword, String newPassword)
	{
		// A new controller is created for each submission, and the callback's message is shown
		// unchanged in both outcomes.
		ChangePasswordController changePasswordController = new ChangePasswordController();
		changePasswordController.changePassword(getActivity(), oldPassword, newPassword, new BaseController.SigninCallBack() {

			@Override
			public void callback(boolean result, String message)
			{
				if (result) {

					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					// Only success leaves the screen; on failure the typed values stay for another
					// try.
					getActivity().onBackPressed();
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	private void changeButtonStatus()
	{
		// The enabled state and the background drawable change together, so the button looks
		// disabled until all three fields have text.
		if (hasOldPassword && hasNewPassword && hasNewPasswordAgain) {
			commitButton.setEnabled(true);
	         commitButton.setBackgroundResource(Utils.getDrawable(getActivity(), "selector_submitbutton"));
		} else {
			commitButton.setEnabled(false);
			 commitButton.setBackgroundResource(Utils.getDrawable(getActivity(), "shape_cornerbutton"));
		}
	}

}
