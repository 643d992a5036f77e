package com.elnezo.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnezo.util.Utils;

/**
 * 找回密码 page of the sign-in dialog (MainDialogFragment shows it on ToForgetPasswordEvent, with
 * its own back button to the password page). The password is found again on the account web
 * page, the same one SignInFragment's 忘记密码 opens.
 */
public class ForgotPwdFragment extends BaseFragment {

    private static final String FIND_PASSWORD_URL = "http://account.example/find?type=password";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(),
                "fragment_forgot_password_landscape"), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeightAndWidthIsNeed();
        getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_find_password"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openUrlWithBrowser(FIND_PASSWORD_URL, getActivity().getApplicationContext());
                    }
                });
    }
}
