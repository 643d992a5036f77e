/*
 * Lets the user change the password using an old-password field and two new-password fields. Each
 * field's TextWatcher records whether the field is non-empty, shows or hides its clear icon and
 * calls changeButtonStatus, so submit is enabled only when all three hold text. On submit, the new
 * passwords are checked for equality and length before ChangePasswordController is called. Success
 * shows the server message and closes the screen; failure only shows the message.
 */
package com.elnezo.account.floating;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.BaseController;
import com.elnezo.account.floating.http.ChangePasswordController;
import com.elnezo.util.Utils;

public class ChangePasswordPortraitActivity extends Activity {

    private ImageView iv_back;
    private ImageView iv_clean_old;
    private ImageView iv_clean_password;
    private ImageView iv_clean_new;
    private TextView oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText newPasswordAgainEditText;
    private TextView commitButton;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayout(this, "fragment_changepassword"));
        // The shared layout gets a white background here, plus side padding of 30 raw pixels, the
        // unit setPadding takes.
        findViewById(Utils.getId(this, "ll_set_back")).setBackgroundResource(Utils.getColor(this, "color_white"));
        findViewById(Utils.getId(this, "ll_set_back")).setPadding(30, 0, 30, 0);
        initView();
    }

    /**
     * Non-empty flags for the three fields, kept by the watchers and read together by
     * changeButtonStatus.
     */
    private boolean hasOldPassword = false;
    private boolean hasNewPassword = false;
    private boolean hasNewPasswordAgain = false;

    private void initView() {
        iv_back = (ImageView) findViewById(Utils.getId(this, "iv_back"));
        iv_clean_old = (ImageView) findViewById(Utils.getId(this, "iv_clean_old"));
        iv_clean_password = (ImageView) findViewById(Utils.getId(this, "iv_clean_password"));
        iv_clean_new = (ImageView) findViewById(Utils.getId(this, "iv_clean_new"));
        // Held in a TextView field but found as an EditText; only getText and setText are used on
        // it.
        oldPasswordEditText = (EditText) findViewById(Utils.getId(this, "tv_old_password"));
        newPasswordEditText = (EditText) findViewById(Utils.getId(this, "tv_password"));
        newPasswordAgainEditText = (EditText) findViewById(Utils.getId(this, "tv_password_again"));
        commitButton = (TextView) findViewById(Utils.getId(this, "tv_submit_password"));

        oldPasswordWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, including through iv_clean_old, sets the flag false, hides
                // the icon while keeping its layout space, and disables the button.
                hasOldPassword = !TextUtils.isEmpty(s);
                if (s != null && s.length() > 0) {
                    iv_clean_old.setVisibility(View.VISIBLE);
                } else {
                    iv_clean_old.setVisibility(View.INVISIBLE);
                }
                changeButtonStatus();
            }

        };
        newPasswordWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same bookkeeping for the first new-password field and its clear icon.
                hasNewPassword = !TextUtils.isEmpty(s);
                if (s != null && s.length() > 0) {
                    iv_clean_password.setVisibility(View.VISIBLE);
                } else {
                    iv_clean_password.setVisibility(View.INVISIBLE);
                }
                changeButtonStatus();
            }

        };
        newPasswordAgainWathcer = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same bookkeeping for the repeated new password.
                hasNewPasswordAgain = !TextUtils.isEmpty(s);
                if (s != null && s.length() > 0) {
                    iv_clean_new.setVisibility(View.VISIBLE);
                } else {
                    iv_clean_new.setVisibility(View.INVISIBLE);
                }
                changeButtonStatus();
            }

        };
        mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEditText.getText().toString();
                String newPassword = newPasswordEditText.getText().toString();
                String newPasswordtwice = newPasswordAgainEditText.getText().toString();
                // Checks run in order, so a mismatch is reported before length. Example: "abc"
                // typed twice passes the match but fails on 3 < 6, while "abcdefgh" against
                // "abcdefgX" gives the mismatch toast. Lengths from 6 to 16 are accepted, counted
                // as Java string length.
                if (!newPassword.equals(newPasswordtwice)) {
                    Toast.makeText(ChangePasswordPortraitActivity.this, "两次新密码不一致", Toast.LENGTH_LONG).show();
                } else if (newPassword.length() < 6) {
                    Toast.makeText(ChangePasswordPortraitActivity.this, "您输入的密码位数过短", Toast.LENGTH_LONG).show();
                } else if (newPassword.length() > 16) {
                    Toast.makeText(ChangePasswordPortraitActivity.this, "您输入的密码位数过长", Toast.LENGTH_LONG).show();
                } else {
                    // The old password is sent as typed; beyond being non-empty for the button, it
                    // is not checked here.
                    changePassword(oldPassword, newPassword);
                }

            }
        };
        // Listeners are attached only after all of them are built; until the first text change,
        // the button keeps the state set in the layout.
        oldPasswordEditText.addTextChangedListener(oldPasswordWatcher);
        newPasswordEditText.addTextChangedListener(newPasswordWatcher);
        newPasswordAgainEditText.addTextChangedListener(newPasswordAgainWathcer);
        commitButton.setOnClickListener(mClickListener);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_clean_old.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText("") fires the watcher, which clears the flag and disables the button.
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

    private TextWatcher oldPasswordWatcher;
    private TextWatcher newPasswordWatcher;
    private TextWatcher newPasswordAgainWathcer;
    private View.OnClickListener mClickListener;

    private void changePassword(String oldPassword, String newPassword) {
        // A new controller is made per request; the result comes back through the SigninCallBack.
        ChangePasswordController changePasswordController = new ChangePasswordController();
        changePasswordController.changePassword(this, oldPassword, newPassword, new BaseController.SigninCallBack() {

            @Override
            public void callback(boolean isSuccess, String msg) {
                // Both outcomes show the message; only success closes the activity.
                if (isSuccess) {
                    Toast.makeText(ChangePasswordPortraitActivity.this, msg, Toast.LENGTH_LONG).show();
                    ChangePasswordPortraitActivity.this.finish();
                } else {
                    Toast.makeText(ChangePasswordPortraitActivity.this, msg, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void changeButtonStatus() {
        // All three flags must be true. The background also swaps between the submit selector and
        // the plain corner shape, so the look follows the enabled state.
        if (hasOldPassword && hasNewPassword && hasNewPasswordAgain) {
            commitButton.setEnabled(true);
            commitButton.setBackgroundResource(Utils.getDrawable(this, "selector_submitbutton"));
        } else {
            commitButton.setEnabled(false);
            commitButton.setBackgroundResource(Utils.getDrawable(this, "shape_cornerbutton"));
        }
    }
}
