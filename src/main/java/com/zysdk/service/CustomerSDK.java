/*
 * Opens the customer-service screen: the single CustomerSDK instance starts
 * PersonSettingDetailActivity with its customer-service fragment tag, on top of the activity the
 * caller passes.
 */
package com.zysdk.service;

import android.app.Activity;

import com.zysdk.service.entity.ZyCustomEntity;

import com.elnezo.account.floating.person.PersonSettingDetailActivity;

/**
 * Opens the SDK's customer-service page.
 */
public class CustomerSDK {

    /**
     * Created when the class loads, so getInstance returns this same object on every call.
     */
    private static final CustomerSDK INSTANCE = new CustomerSDK();

    public static CustomerSDK getInstance() {
        return INSTANCE;
    }

    public void goCuntomServer(ZyCustomEntity entity, Activity activity) {
        PersonSettingDetailActivity.actionStart(activity, PersonSettingDetailActivity.customerServiceFragmentTag);
    }
}
