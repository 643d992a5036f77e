/*
 * Shows the in-game floating personal center: a header with the account's name, avatar, real-name
 * and phone-binding state and an optional season icon, above a tab pager whose titles come from
 * tabTitles. onCreate picks a landscape or portrait layout, reads the user id, wires the views and
 * listeners, then opens the tab named by the "type" extra. Red dots for each tab are kept in
 * default shared preferences under keys ending with the user id; a missing key shows the dot, and
 * selecting a tab writes "0" to hide it. Header controls send a statistic event and start the
 * settings, authentication, bill, phone-binding or honor screens, and onResume refreshes the auth
 * and phone labels.
 */
package com.elnezo.account.floating;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elnezo.account.AuthenticationActivity;
import com.elnezo.account.floating.fragment.BackHandledFragment;
import com.elnezo.account.floating.image.GlideImageLoader;
import com.elnezo.account.floating.image.ImageLoader;
import com.elnezo.account.floating.person.PersonBillActivity;
import com.elnezo.account.floating.person.PersonSettingActivity;
import com.elnezo.account.floating.person.PersonSettingDetailActivity;
import com.elnezo.account.floating.person.PersonTabPageAdapter;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.person.StatusBarUtils;
import com.elnezo.account.floating.person.tab.SlidingTabLayout;
import com.elnezo.account.model.Account;
import com.elnezo.honor.HonorDetailActivity;
import com.elnezo.honor.bean.Entrance;
import com.elnezo.honor.utils.HonorUtils;
import com.elnezo.util.ActivityUtil;
import com.elnezo.util.Utils;
import com.ipaynow.plugin.api.IpaynowPlugin;

import java.util.Arrays;
import java.util.List;

/**
 * @describe：游戏浮窗个人中心-首页
 */

public class FloatingActivity extends FragmentActivity implements BackHandledFragment.BackHandledInterface {

    /**
     * Public tag names for callers; onCreate's own dispatch compares the "type" extra against
     * Chinese tab titles and "bindPhone", not against these strings.
     */
    public static String voucherFragmentTag = "voucherFragmentTag"; //代金卷
    public static String eventFragmentTag = "eventFragmentTag";     //活动
    public static String giftFragmentTag = "giftFragmentTag";       //礼包
    public static String customerServiceFragmentTag = "customerServiceFragmentTag";     //客服
    public static String privateFragmentTag = "privateFragmentTag";//设置
    public static String bindTelFragmentTag = "bindingTelFragmentTag";
    public static String changePasswordFragmentTag = "changePasswordFragmentTag";//修改密码
    public static String payFragmentTag = "payFragmentTag";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen; the tag
     * travels as the "type" extra that onCreate dispatches on.
     */
    public static void actionStart(Context context, String tag) {
        Intent intent = new Intent(context, FloatingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", tag);
        context.startActivity(intent);
    }

    /**
     * User id from the account, appended to every red-point preference key so read state is kept
     * separately per user.
     */
    private String mUid;
    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy; the two calls must stay paired.
        ActivityUtil.pushActivity(this);

        //设置当前屏幕方向
        configuration = getResources().getConfiguration();
        // The layout is chosen once from the orientation at creation time.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(Utils.getLayout(this, "activity_floating_landscape"));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getLayout(this, "activity_floating_portrait"));
        }

        StatusBarUtils.setImmersiveMode(this, false);
        IpaynowPlugin.getInstance().init(this);

        // Must be read before initView, because initTab calls showRedPoint, which builds
        // preference keys from mUid.
        mUid = Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, this);
        initView();
        initClickListener();

        // "个人中心" and "代金券" both land on tab 0, "活动" on tab 1 and "礼包" on tab 2. Any other or
        // missing value leaves the pager on its default page. "bindPhone" opens the binding screen
        // and then finishes this activity at once, so the center itself is not kept open.
        String intentTag = getIntent().getStringExtra("type");
        if ("个人中心".equals(intentTag)) {
            selectTab(0);
        } else if ("礼包".equals(intentTag)) {
            selectTab(2);
        } else if ("代金券".equals(intentTag)) {
            selectTab(0);
        } else if ("活动".equals(intentTag)) {
            selectTab(1);
        } else if ("bindPhone".equals(intentTag)) {
            gotoBindPhone();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.popActivity(this);
    }

    /**
     * 头像昵称，手机，实名等信息
     */
    private TextView username;
    private TextView tv_authen;
    private ImageView avartar;
    private TextView tvCheck;
    private TextView tvPhone;
    private ImageView ivSetting;
    private TextView tvApprove;
    private ImageView ivBack;
    private ImageView ivHonorLogo;
    private SlidingTabLayout slidingTabLayout; //个人中心Tab
    private ViewPager viewPager; //与TAB对应的fragment
    private boolean toBindPhone = false;

    private void initView() {
        ivBack = (ImageView) findViewById(Utils.getId(this, "iv_back"));
        username = (TextView) findViewById(Utils.getId(this, "username"));
        username.setText(Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERNAME, this));

        tv_authen = (TextView) findViewById(Utils.getId(this, "authentication"));

        avartar = (ImageView) findViewById(Utils.getId(this, "avartar"));
        tvCheck = (TextView) findViewById(Utils.getId(this, "check"));
        tvPhone = (TextView) findViewById(Utils.getId(this, "phone"));
        ivSetting = (ImageView) findViewById(Utils.getId(this, "iv_setting"));
        tvApprove = (TextView) findViewById(Utils.getId(this, "approve"));
        ivHonorLogo = (ImageView) findViewById(Utils.getId(this, "iv_honor_logo"));
        slidingTabLayout = findViewById(Utils.getId(this, "person_tab"));
        viewPager = findViewById(Utils.getId(this, "person_viewpager"));

        // The default icon is set as the background, and its bitmap is also passed to loadImage
        // together with the avatar URL. The cast needs the drawable to be bitmap-backed, or a
        // ClassCastException is thrown.
        avartar.setBackgroundDrawable(getResources().getDrawable(Utils.getDrawable(this, "_2345icon")));
        BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(Utils.getDrawable(this, "_2345icon"));
        ImageLoader imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO, getApplicationContext());
        imageLoader.loadImage(Account.getExistedInstance().getUserInfo(Account.INFOKEY_AVARTARURL, this), avartar, true, bmpDraw.getBitmap());

        // When an honor entrance exists, its icon is loaded, the logo is shown and a "show"
        // statistic is sent. Otherwise the logo is hidden, so its click listener cannot fire.
        Entrance entrance = HonorUtils.getSdkUser();
        if (entrance != null) {
            GlideImageLoader.loadImage(this, entrance.getIcon(), ivHonorLogo, 0, 0);
            ivHonorLogo.setVisibility(View.VISIBLE);
            StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                    .setActionId("show")
                    .setPageName("personalcenter")
                    .setMaterial("seasonicon")
                    .build()
            );
        } else {
            ivHonorLogo.setVisibility(View.GONE);
        }
        //标题
        initTab();
    }

    /**
     * The order of these titles fixes the tab indexes used by showRedPoint, recordRedPointClick
     * and selectTab: 0 voucher, 1 event, 2 gift, 3 customer service.
     */
    String[] tabTitles = {"代金券", "活动", "礼包", "客服"};

    private void initTab() {
        List<String> titles = Arrays.asList(tabTitles);
        PersonTabPageAdapter tabAdapter = new PersonTabPageAdapter(getSupportFragmentManager(), titles);
        viewPager.setAdapter(tabAdapter);
        //给SlidingTabLayout设置viewpager和menu
        slidingTabLayout.setViewPager(viewPager, titles);
        //自定义选择事件监听器
        slidingTabLayout.addCustomOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page the user moves to is marked read, which also clears its dot.
                recordRedPointClick(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the starting dot state for every tab from the stored preferences.
        for (int i = 0; i < tabTitles.length; i++) {
            showRedPoint(i);
        }
    }

    /**
     * 根据tab的已读记录显示或隐藏红点
     *
     * @param type
     */
    private void showRedPoint(int type) {
        // Guard for calls made before initView has found the tab layout.
        if (slidingTabLayout == null) {
            return;
        }
        switch (type) {
            case 0:
                // Worked case: with no stored key the default "1" is not "0", so the dot shows.
                // After recordRedPointClick(0) stores "0", the same check hides it. Any stored
                // value other than "0" counts as unread.
                boolean isNewCard = !PreferenceManager.getDefaultSharedPreferences(this).getString("user_redpoint_voucher_2345_" + mUid, "1").equals("0");
                if (isNewCard) {
                    slidingTabLayout.showDot(type);
                } else {
                    slidingTabLayout.hideMsg(type);
                }
                break;
            case 1:
                boolean isNewEvent = !PreferenceManager.getDefaultSharedPreferences(this).getString("user_redpoint_event_2345_" + mUid, "1").equals("0");
                if (isNewEvent) {
                    slidingTabLayout.showDot(type);
                } else {
                    slidingTabLayout.hideMsg(type);
                }
                break;
            case 2:
                boolean isNewGift = !PreferenceManager.getDefaultSharedPreferences(this).getString("user_redpoint_gift_2345_" + mUid, "1").equals("0");
                if (isNewGift) {
                    slidingTabLayout.showDot(type);
                } else {
                    slidingTabLayout.hideMsg(type);
                }
                break;
            case 3:
                // The customer service tab never shows a dot and has no preference key.
                slidingTabLayout.hideMsg(type);
                break;
        }
    }

    /**
     * 点击tab之后，记录该tab红点已读
     *
     * @param tabType
     */
    private void recordRedPointClick(int tabType) {
        switch (tabType) {
            case 0:
                // commit writes to disk before returning. The in-memory value is already "0" when
                // showRedPoint reads it right after.
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putString("user_redpoint_voucher_2345_" + mUid, "0")
                        .commit();
                break;
            case 1:
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putString("user_redpoint_event_2345_" + mUid, "0")
                        .commit();
                break;
            case 2:
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putString("user_redpoint_gift_2345_" + mUid, "0")
                        .commit();
                break;
        }
        // Re-reads the stored state so the dot disappears at once. For tab 3, or any index outside
        // 0 to 2, nothing is stored, and only the show or hide logic runs.
        showRedPoint(tabType);
    }

    /**
     * Marks the tab read directly, so the tab opened from the intent is recorded whether or not
     * the pager reports a page change. The call does nothing before viewPager is found.
     */
    private void selectTab(int tabType) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tabType);
            recordRedPointClick(tabType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made in the authentication or
        // phone-binding screens show up without recreating it.
        updateAuthStatus();
        updatePhoneStatus();
    }

    private void initClickListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivHonorLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HonorDetailActivity.actionStart(FloatingActivity.this);
                StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                        .setActionId("click")
                        .setPageName("personalcenter")
                        .setMaterial("seasonicon")
                        .build()
                );
            }
        });

        // 点击跳转至设置界面
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                        .setActionId("click")
                        .setPageName("personalcenter")
                        .setMaterial("set")
                        .build()
                );
                PersonSettingActivity.actionStart(FloatingActivity.this, PersonSettingActivity.privateFragmentTag);
            }
        });

        //点击跳转至实名验证界面
        tv_authen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                        .setActionId("click")
                        .setPageName("personalcenter")
                        .setMaterial("verified")
                        .build()
                );

                // The statistic is sent first. When isClick reports false, the click then stops
                // without opening the authentication screen.
                if (!Account.getExistedInstance().isClick(getApplicationContext()))
                    return;

                Intent intent = new Intent(FloatingActivity.this, AuthenticationActivity.class);
                // A locally stored verified status adds key_show_authen_info=true for
                // AuthenticationActivity.
                if (Account.getExistedInstance().isRealNameStatusLocal(getApplicationContext())) {
                    intent.putExtra("key_show_authen_info", true);
                }
                startActivity(intent);
            }
        });

        //点击跳转至账单界面
        tvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                        .setActionId("click")
                        .setPageName("personalcenter")
                        .setMaterial("bill")
                        .build()
                );
                PersonBillActivity.actionStart(FloatingActivity.this);
            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBindPhone();
            }
        });
    }

    /**
     * Shared by the phone label's click and the "bindPhone" intent path. It sends the
     * "associatedphone" click statistic, then opens the detail screen on its phone-binding tag.
     */
    public void gotoBindPhone() {
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                .setActionId("click")
                .setPageName("personalcenter")
                .setMaterial("associatedphone")
                .build()
        );
        PersonSettingDetailActivity.actionStart(this, PersonSettingDetailActivity.bindTelFragmentTag);
    }


    /**
     * Logs the tag with the current stack trace, then opens the detail screen for that tag rather
     * than swapping a fragment inside this activity.
     */
    public void changeFragmentByTag(String tag) {
        Log.d("xyz->", "changeFragmentByTag: " + tag + Log.getStackTraceString(new Throwable()));
        PersonSettingDetailActivity.actionStart(this, tag);
    }

    /**
     * 返回键处理
     */
    private BackHandledFragment mBackHandedFragment;

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Stores the fragment reported through BackHandledInterface.
        this.mBackHandedFragment = selectedFragment;
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * 获取实名状态
     * 已认证则显示认证通过
     * 未认证则显示未认证
     */
    private void updateAuthStatus() {
        if (tv_authen != null) {
            int status = Account.getExistedInstance().getRealNameStatusLocal(this);
            // Status 1 hides the clickable authentication label and shows the approved label. Any
            // other value shows the label with the account's status text in orange.
            if (status == 1) {
                tv_authen.setVisibility(View.GONE);
                tvApprove.setVisibility(View.VISIBLE);
            } else {
                tv_authen.setVisibility(View.VISIBLE);
                tvApprove.setVisibility(View.GONE);
                tv_authen.setText(Account.getExistedInstance().getRealNameStatusLocalStr(getApplicationContext()));
                tv_authen.setTextColor(Color.parseColor("#FFAB85"));
            }
        }
    }

    /**
     * 更新手机绑定状态
     */
    private void updatePhoneStatus() {
        // The phone prompt is visible only while the account has no bound phone.
        tvPhone.setVisibility(Account.getExistedInstance().hasPhone(this) ? View.GONE : View.VISIBLE);
        tvPhone.setTextColor(Color.parseColor("#FFAB85"));
    }

    /**
     * Set in onCreate and read there to choose the layout.
     */
    private Configuration configuration;

}
