/*
 * Entry screen for the personal settings pages, opened with a page tag. onCreate registers the
 * activity with ActivityUtil (undone in onDestroy), picks a layout by orientation, initialises the
 * IpaynowPlugin and then routes the tag. The private page is shown here in the content container;
 * every other tag is passed on to PersonSettingDetailActivity, and this screen stays open beneath
 * it.
 */
package com.elnezo.account.floating.person;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnezo.account.floating.fragment.BackHandledFragment;
import com.elnezo.account.floating.fragment.PrivateFragment;
import com.elnezo.util.ActivityUtil;
import com.elnezo.util.Utils;
import com.ipaynow.plugin.api.IpaynowPlugin;

public class PersonSettingActivity extends FragmentActivity implements BackHandledFragment.BackHandledInterface{
    private ImageView ivBack;
    private BackHandledFragment mBackHandedFragment;
    public static String privateFragmentTag = "privateFragmentTag";
    public static String payFragmentTag = "payFragmentTag";
    public static String bindTelFragmentTag = "bindingTelFragmentTag";
    public static String changePasswordFragmentTag = "changePasswordFragmentTag";
    public static String customerServiceFragmentTag = "customerServiceFragmentTag";
    public static String voucherFragmentTag = "voucherFragmentTag";
    public static String giftFragmentTag = "giftFragmentTag";
    public static String eventFragmentTag = "eventFragmentTag";

    public static String KEY_TAG_FRAGMENT = "key_tag_fragment";
    private String currentTag;
    private boolean toBindPhone = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context; the tag goes in as
     * KEY_TAG_FRAGMENT and initView routes it.
     */
    public static void actionStart(Context context, String tag) {
        Intent intent = new Intent(context, PersonSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_TAG_FRAGMENT,tag);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.pushActivity(this);
        Configuration configuration = this.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
           setContentView(Utils.getLayout(this,"activity_person_setting_landscape"));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getLayout(this,"activity_person_setting"));
        }
        StatusBarUtils.setImmersiveMode(this,false);
        IpaynowPlugin.getInstance().init(this);
        initView();
        initClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.popActivity(this);
    }

    private void initView() {
        ivBack = findViewById(Utils.getId(this,"iv_back"));
        // An empty or missing tag leaves the content area empty.
        changeFragmentByTag(getIntent().getStringExtra(KEY_TAG_FRAGMENT));
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initClickListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonSettingActivity.this.finish();
            }
        });
    }

    public void changeFragmentByTag(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        // The literal matches privateFragmentTag's value. Each call creates and adds a new
        // PrivateFragment without checking for one already under the tag.
        if ("privateFragmentTag".equals(tag)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            PrivateFragment fragment = new PrivateFragment();
            transaction.add(Utils.getId(this, "content"), fragment, tag);
            transaction.show(fragment);
            // commitAllowingStateLoss lets the commit go through even after the activity state is
            // saved, at the cost of that change being lost if the state is restored.
            transaction.commitAllowingStateLoss();
        }else{
            // Tags such as payFragmentTag and bindTelFragmentTag have the same values as the
            // detail activity's constants, which is how it matches them there.
            PersonSettingDetailActivity.actionStart(this,tag);
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }



    @Override
    public void onBackPressed() {
        finish();
    }

}
