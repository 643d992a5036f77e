/*
 * Declares the view callbacks for a honor screen: loading toggles, setup with an Activity, data
 * binding and error display.
 */
package com.elnezo.honor;

import android.app.Activity;

import com.elnezo.honor.bean.HonorDetailLevelData;

public interface HonorInterface {
    void showLoading();

    void hideLoading();

    void initView(Activity context);

    void setData(HonorDetailLevelData honorDetailLevelData);

    void showErrorStatus(String error);
}
