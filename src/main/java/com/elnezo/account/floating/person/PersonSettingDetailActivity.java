/*
 * Hosts one settings page at a time (change password, bind phone, FAQ or top-up) in the content
 * container. The page is chosen by a tag from actionStart or by a later changeFragmentByTag call.
 * currentTag remembers the page on screen, so the next switch can hide it in the same transaction
 * that shows the new one. The activity also receives the payment result in onActivityResult, turns
 * it into a number and posts it on the default EventBus as a UnionPayFinishEvent for any
 * subscriber.
 */
package com.elnezo.account.floating.person;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnezo.account.floating.fragment.BackHandledFragment;
import com.elnezo.account.floating.fragment.BindTelFragment;
import com.elnezo.account.floating.fragment.ChangePasswordFragment;
import com.elnezo.account.floating.fragment.CustomerServiceFragment;
import com.elnezo.account.floating.fragment.PayFragment;
import com.elnezo.account.model.event.UnionPayFinishEvent;
import com.elnezo.util.ActivityUtil;
import com.elnezo.util.Utils;
import com.ipaynow.plugin.api.IpaynowPlugin;

import de.greenrobot.event.EventBus;

public class PersonSettingDetailActivity extends FragmentActivity implements BackHandledFragment.BackHandledInterface{
    private ImageView ivBack;
    private BackHandledFragment mBackHandedFragment;
    public static String changePasswordFragmentTag = "changePasswordFragmentTag";
    public static String bindTelFragmentTag = "bindingTelFragmentTag";
    public static String customerServiceFragmentTag = "customerServiceFragmentTag";
    public static String payFragmentTag = "payFragmentTag";


    public static String KEY_TAG_FRAGMENT = "key_tag_fragment";
    private String currentTag;
    /**
     * 0 for cancel, 1 for success, 2 for fail. It starts at 0 and keeps its last value when the
     * result string is none of these.
     */
    public int unionPayResult;
    private TextView tvTitle;

    /**
     * Same launch pattern as PersonSettingActivity: the tag travels as KEY_TAG_FRAGMENT, and
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void actionStart(Context context, String tag) {
        Intent intent = new Intent(context, PersonSettingDetailActivity.class);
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
            setContentView(Utils.getLayout(this,"activity_person_setting_detail_landscape"));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getLayout(this,"activity_person_setting_detail"));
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
        // tvTitle must be found before routing, because creating a page sets its title.
        tvTitle = findViewById(Utils.getId(this, "tv_title"));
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
                PersonSettingDetailActivity.this.finish();
            }
        });
    }

    /**
     * Reuses a fragment already registered under the tag, otherwise creates one for the four tags
     * above. The title is set only when creating, so re-showing a cached fragment keeps the current
     * title.
     */
    public void changeFragmentByTag(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment showFragment = fragmentManager.findFragmentByTag(tag);
        // Looked up before the transaction, so the page now on screen can be hidden in the same
        // commit.
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentTag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (showFragment == null) {
            if (changePasswordFragmentTag.equals(tag)) {
                showFragment = new ChangePasswordFragment();
                tvTitle.setText("更改密码");
            } else if (bindTelFragmentTag.equals(tag)) {
                showFragment = new BindTelFragment();
                tvTitle.setText("绑定手机");
            } else if (customerServiceFragmentTag.equals(tag)) {
                showFragment = new CustomerServiceFragment(false);
                tvTitle.setText("常见问题");
            }  else if (payFragmentTag.equals(tag)) {
                showFragment = new PayFragment();
                tvTitle.setText("章鱼币充值");
            } else {
                // A tag with no page here, such as the voucher, gift or event tag that
                // PersonSettingActivity passes on, changes nothing.
                return;
            }
            transaction.add(Utils.getId(this, "content"), showFragment, tag);
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            // A pay page is removed rather than only hidden. The next visit to payFragmentTag
            // therefore finds no cached fragment and builds a new PayFragment with its title.
            if(currentFragment instanceof PayFragment) {
                transaction.remove(currentFragment);
            }
        }
        transaction.show(showFragment);
        transaction.commitAllowingStateLoss();
        // Records the page for BackHandledInterface. Then currentTag moves to the new tag, so the
        // next call hides this page.
        if (showFragment instanceof BackHandledFragment)
            setSelectedFragment((BackHandledFragment) showFragment);
        currentTag = tag;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }


    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent returns before any event is posted or super is called.
        if (intent == null) {
            return;
        }
        // The pay_result extra decides the code; for example, "fail" sets 2. Any other string
        // posts the previous code unchanged.
        String msg = intent.getStringExtra("pay_result");
        if("cancel".equals(msg)){
            unionPayResult = 0;
        }else if("fail".equals(msg)){
            unionPayResult = 2;
        }else if("success".equals(msg)){
            unionPayResult = 1;
        }
        UnionPayFinishEvent event = new UnionPayFinishEvent();
        event.result = unionPayResult;
        // Posted for every non-null intent, whatever requestCode it came with.
        EventBus.getDefault().post(event);
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
