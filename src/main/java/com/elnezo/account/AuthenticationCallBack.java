package com.elnezo.account;

/**
 * Game-side listener. onDialogShow and onDialogDismiss pair around each screen the manager
 * launches.
 */
public interface AuthenticationCallBack {

    @Deprecated
    public void onCloseBtnClick();

    /**
     * @param result JSON：verifyStatus, age, idCardNum, birthday, overSea, name, phoneNum
     */
    public void onAuthentication(String result);

    public void onDialogShow();

    public void onDialogDismiss();

}
