/*
 * Shows the honor season screen. It picks a landscape or portrait layout, binds views by resource
 * name, then shows a loading state and asks HonorPresenter for data, passing itself as the
 * listener. onSuccess sends the result to an empty, season-ended, failed or normal state. In the
 * normal state it fills the user card, a medal pager and a privilege pager. The selected page
 * indexes live in fields, so a later load can restore them. The title bar and fake status bar
 * share one background color whose alpha follows the scroll offset.
 */
package com.elnezo.honor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnezo.account.floating.image.GlideImageLoader;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.model.Account;
import com.elnezo.honor.adapter.HonorPagerAdapter;
import com.elnezo.honor.adapter.PrivilegePagerAdapter;
import com.elnezo.honor.bean.HonorDetailLevelData;
import com.elnezo.honor.bean.HonorSeasonInfo;
import com.elnezo.honor.bean.HonorUserInfo;
import com.elnezo.honor.bean.PrivilegeLevelConfig;
import com.elnezo.honor.presenter.HonorPresenter;
import com.elnezo.honor.utils.PrivilegeUtil;
import com.elnezo.honor.view.HonorStateView;
import com.elnezo.util.StatusBarUtil;
import com.elnezo.util.Utils;
import com.elnezo.view.CircleImageView;
import com.elnezo.view.HonorSafeViewPager;
import com.elnezo.view.SafeViewPager;

import java.util.ArrayList;
import java.util.List;

public class HonorDetailActivity extends FragmentActivity implements HonorPresenter.HonorListener {

    //提升，降低排名
    ImageView ivRankRise;
    ImageView ivHonorDefault;
    // 规则头部
    private TextView tvSeasonName;
    private TextView tvSeasonTime;
    private TextView tvSeasonRule;
    // 头部返回
    private ImageView ivBackHonor;
    // 本页面状态
    private HonorStateView marketStateView;
    //显示整Title高度
    private ViewGroup rlTitlebar;
    //当前横竖屏幕
    private Configuration configuration;
    private View fakeStatusBar;
    /**
     * Both heights stay 0 until the first global layout reports them, and calculateColor divides
     * the scroll offset by their sum.
     */
    private int fakeStatusHeight;
    private int titleBarHeight;
    /*****
     * 荣耀等级勋章
     *****/
    //下一级别
    TextView tvNextLevel;
    //当前荣耀等级
    TextView tvNowLevel;
    //当前能量/升级所需能量
    TextView tvNowPower;
    //当前角色的头像
    private CircleImageView circleHeader;
    //当前角色的昵称
    private TextView tvUserName;
    //排行榜
    TextView tvHonorRank;
    ProgressBar progressBar;
    SafeViewPager safeViewPagerMeda;
    FrameLayout flPagerLeft;
    FrameLayout flPagerRight;
    /****荣耀特权列表***/
    TextView tvPrivilegeListTitle, tvPrivilegeSwitch;
    // 所有的viewPagerPrivilege
    private HonorSafeViewPager safeViewPagerPrivilege;

    // 正常内容区域
    private View normalView;
    //赛季截止
    private ViewGroup seasonEndView;
    private TextView tvSeasonEndHint;
    private ScrollView mScrollView;
    ViewGroup llHonorLogo, llPrivilege, llPrivilegeSwitch;

    ImageView ivGuajian;
    /**
     * Kept for the whole activity, so the retry button reuses the same presenter.
     */
    private HonorPresenter honorPresenter = new HonorPresenter();
    private List<Object> list = new ArrayList<>();
    /**
     * -1 means no medal page has been picked yet, so getMedaSelectedIndex falls back to the
     * level-based index. onPageSelected overwrites it, so a retry reopens the page that was last
     * shown.
     */
    int savedViewPagerItem = -1;
    /**
     * Same -1 sentinel as savedViewPagerItem, read by getPrivilegeSelectedIndex for the privilege
     * pager.
     */
    int savePrivilegeViewPagerItem = -1;
    /**
     * Set on each successful load and passed to WebHtmlViewActivity under "key_html" when the rule
     * text is tapped.
     */
    private String rankTips;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, HonorDetailActivity.class);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the Application, because that context has no task of its own.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveMode(this, true);
        // The configuration is read once here, so the layout chosen below matches the orientation
        // at creation time.
        configuration = getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            setContentView(Utils.getLayout(this, "activity_honor_detail_landscape"));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getLayout(this, "activity_honor_detail_portrait"));
        }
        // Views must be bound before initListener, which attaches listeners to them, and before
        // requestHonorData, which switches the state view.
        initView();
        initListener();
        requestHonorData();
    }

    /**
     * Resolves the id from its resource name at runtime through Utils.getId. The generic return
     * type lets every field below be assigned without a cast.
     */
    public <T extends View> T findViewById(String id) {
        return findViewById(Utils.getId(getApplicationContext(), id));
    }

    private void initView() {
        //荣耀规则
        tvSeasonName = findViewById("tv_season_name");
        tvSeasonTime = findViewById("tv_season_time");
        tvSeasonRule = findViewById("tv_season_rule");
        ivBackHonor = findViewById("iv_back_honor");
        marketStateView = findViewById("market_state_view");


        rlTitlebar = findViewById("rl_title_bar");
        fakeStatusBar = findViewById("fake_status_bar");

        seasonEndView = findViewById("ll_season_end_view");
        tvSeasonEndHint = findViewById("tv_season_hint");


        // The same ScrollView serves as the content area that the state methods hide and show, and
        // as the source of scroll events for the title color.
        normalView = mScrollView = findViewById("normal_view");
        safeViewPagerMeda = findViewById("safe_view_pager");
        safeViewPagerPrivilege = findViewById("safe_view_pager_privilege");
        tvUserName = findViewById("tv_honor_username");
        circleHeader = findViewById("ci_honor_header");
        progressBar = findViewById("honor_progress_bar_horizontal");
        tvNowPower = findViewById("tv_now_power");
        tvNowLevel = findViewById("tv_now_level");
        tvNextLevel = findViewById("tv_next_level");
        tvHonorRank = findViewById("tv_honor_rank");
        ivRankRise = findViewById("iv_rank_rise");
        flPagerLeft = findViewById("fl_pager_left");
        flPagerRight = findViewById("fl_pager_right");

        tvPrivilegeListTitle = findViewById("tv_privilege_list_title");
        tvPrivilegeSwitch = findViewById("tv_privilege_switch");
        llHonorLogo = findViewById("ll_honor_logo");
        ivHonorDefault = findViewById("iv_honor_default_logo");
        ivGuajian = findViewById("iv_guajian");
        llPrivilege = findViewById("ll_privilege");
        llPrivilegeSwitch = findViewById("ll_privilege_switch");
    }

    private void initListener() {
        ivBackHonor.setOnClickListener(view -> finish());
        // A retry runs the full request again, including the loading state.
        marketStateView.setOnRetryClickListener(view -> requestHonorData());
        tvSeasonRule.setOnClickListener(v -> {
            Intent intent = new Intent(HonorDetailActivity.this, WebHtmlViewActivity.class);
            intent.putExtra("key_html", rankTips);
            startActivity(intent);
        });
        rlTitlebar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the height is captured once, from the
                // first layout pass.
                rlTitlebar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                titleBarHeight = rlTitlebar.getHeight();

            }
        });
        fakeStatusBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fakeStatusBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fakeStatusHeight = fakeStatusBar.getHeight();
            }
        });
        //设置渐变色
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            private Handler handler = new Handler();
            private int lastScrollY = 0;

            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The title bar and fake status bar get the same color, so they read as one strip.
                int color = calculateColor(scrollY);

                fakeStatusBar.setBackgroundColor(color);
                rlTitlebar.setBackgroundColor(color);
            }
        });
    }

    /**
     * Alpha grows linearly up to 230 once the scroll offset reaches the combined bar height.
     * Example: bars of 150 and 50 with scrollY 100 give 100/200 = 0.5, so alpha is 115; scrollY
     * 400 is capped at 1, giving 230. Before layout the sum is 0: scrollY 0 yields NaN, which
     * casts to alpha 0, and any positive scroll yields Infinity, capped to 230.
     */
    private int calculateColor(int scrollY) {
        int newAlpha = (int) (230f * Math.abs(Math.min(1, scrollY / (float) (titleBarHeight + fakeStatusHeight))));
        return Color.argb(newAlpha, 31, 19, 14);
    }

    //拉取数据
    @Override
    public void onSuccess(HonorDetailLevelData honorDetailLevelData) {
        // A null payload counts as "no content", not as a failure.
        if (honorDetailLevelData == null) {
            showEmptyView();
            return;
        }
        // showNormalView runs before the season check. A season that has ended then re-shows
        // seasonEndView below and hides normalView again.
        showNormalView();
        HonorSeasonInfo honorSeasonInfo = honorDetailLevelData.getSeasonInfo();
        //赛季是否进行中
        boolean isAllowReward = honorSeasonInfo.getActive();

        // column1 is "1" when the season has ended and "0" while it is active.
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("show")
                .setPageName("seasonicon").setColumn1(String.valueOf(!isAllowReward ? 1 : 0)).build());

        seasonEndView.setVisibility(isAllowReward ? View.GONE : View.VISIBLE);

        tvSeasonName.setText(honorSeasonInfo.getName());
        tvSeasonTime.setText(honorSeasonInfo.getTime());
        tvSeasonRule.setVisibility(View.VISIBLE);

        // rankTips is stored before the early return, so the rule link still opens its page for an
        // ended season.
        rankTips = honorDetailLevelData.getRankTips();
        if (!isAllowReward) {
            tvSeasonEndHint.setText(honorSeasonInfo.getName() + "已结束，敬请期待");
            normalView.setVisibility(View.GONE);
            return;
        }

        // An active season without user info is shown as a load failure, since the pagers need the
        // user's level.
        if (honorDetailLevelData.getUserInfo() == null) {
            showFailView();
            return;
        }

        HonorUserInfo userInfo = honorDetailLevelData.getUserInfo();
        List<PrivilegeLevelConfig> levelConfig = honorDetailLevelData.getLevelConfig();
        //荣耀等级勋章
        safeViewPagerMeda.setAdapter(new HonorPagerAdapter(getSupportFragmentManager(), honorDetailLevelData.getSeasonInfo().getMedal(), userInfo.getNowLevel()));
        // The arrows and the page both use the restored index when one exists, otherwise the index
        // derived from the current level.
        showMedalArrow(getMedaSelectedIndex(userInfo.getNowLevel()));
        selectViewpagerIndex(safeViewPagerMeda, getMedaSelectedIndex(userInfo.getNowLevel()));

        renderUserInfoView(userInfo, this);

        // An empty level config hides the whole privilege block.
        llPrivilege.setVisibility(levelConfig.isEmpty() ? View.GONE : View.VISIBLE);
        int privilegeSelectedIndex = getPrivilegeSelectedIndex(userInfo.getNowLevel());

        PagerAdapter viewPagerAdapter = safeViewPagerPrivilege.getAdapter();

        // On a repeat load the existing privilege adapter is only notified; a new adapter is
        // created only the first time.
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
        } else {
            safeViewPagerPrivilege.setAdapter(new PrivilegePagerAdapter(getSupportFragmentManager(), levelConfig, userInfo.getNowLevel()));
        }
        selectViewpagerIndex(safeViewPagerPrivilege, privilegeSelectedIndex);
        showPrivilegeSwitch(privilegeSelectedIndex, userInfo, levelConfig);


        // Listeners are added on every successful load. The privilege listener captures this
        // call's userInfo and levelConfig for its switch label.
        safeViewPagerMeda.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showMedalArrow(position);
                savedViewPagerItem = safeViewPagerMeda.getCurrentItem();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        safeViewPagerPrivilege.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reselecting the page that is already current keeps the switch label and the
                // saved index in step with the swipe.
                selectViewpagerIndex(safeViewPagerPrivilege, position);
                HonorDetailActivity.this.showPrivilegeSwitch(position, userInfo, levelConfig);
                savePrivilegeViewPagerItem = safeViewPagerPrivilege.getCurrentItem();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //左箭头与右箭头
        flPagerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = safeViewPagerMeda.getCurrentItem();
                // The left arrow does nothing on the first medal.
                if (currentItem == 0) {
                    return;
                }
                selectViewpagerIndex(safeViewPagerMeda, currentItem - 1);
            }
        });

        flPagerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = safeViewPagerMeda.getCurrentItem();
                // The right arrow does nothing on the last medal.
                if (currentItem == safeViewPagerMeda.getAdapter().getCount() - 1) {
                    return;
                }
                selectViewpagerIndex(safeViewPagerMeda, currentItem + 1);
            }
        });
        // The label decides the direction: "下级特权" moves forward, any other text moves back. With 3
        // pages, the last page shows "上级特权", so a tap goes to page 1, whose label turns forward
        // again. With 1 page, the forward index 1 is above the maximum of 0 and is ignored.
        llPrivilegeSwitch.setOnClickListener(v -> {
            int currentItem = safeViewPagerPrivilege.getCurrentItem();
            if (TextUtils.equals(tvPrivilegeSwitch.getText().toString(), "下级特权")) {
                selectViewpagerIndex(safeViewPagerPrivilege, ++currentItem);
            } else {
                selectViewpagerIndex(safeViewPagerPrivilege, --currentItem);
            }
        });
        // The payload's toString is cached under "honor" plus the account's user id, so each
        // account has its own entry.
        SharedPreferences sharedPreferences = getSharedPreferences("honor", MODE_PRIVATE);
        // apply() writes in the background, so saving the cache does not block the UI thread.
        sharedPreferences.edit().putString("honor" + Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID,
                this), honorDetailLevelData.toString()).apply();
    }

    private void requestHonorData() {
        showLoadView();
        honorPresenter.requestHonorData(this, true, this);
    }

    /**
     * 显示数据请求中
     */
    private void showLoadView() {
        // State codes in use: 0 loading, 1 normal, 2 fail, 3 empty.
        marketStateView.setHonorState(0);
        normalView.setVisibility(View.GONE);
    }

    /**
     * 显示数据加载成功并且有条目
     */
    private void showNormalView() {
        marketStateView.setHonorState(1);
        normalView.setVisibility(View.VISIBLE);
        seasonEndView.setVisibility(View.GONE);
    }

    /**
     * 显示无加载内容
     */
    private void showEmptyView() {
        marketStateView.setHonorState(3);
        normalView.setVisibility(View.GONE);
        seasonEndView.setVisibility(View.GONE);
    }

    /**
     * 显示加载失败
     */
    private void showFailView() {
        marketStateView.setHonorState(2);
        normalView.setVisibility(View.GONE);
        seasonEndView.setVisibility(View.GONE);
    }

    public void showPrivilegeSwitch(int i, HonorUserInfo userInfo, List<PrivilegeLevelConfig> levelConfig) {
        // 没有对应的特权配置时不刷新
        if (i < 0 || i >= levelConfig.size()) {
            return;
        }
        int level = userInfo.getNowLevel();
        int itemLevel = levelConfig.get(i).getLevel();
        // No privileges count as earned when the user's level is 0 or below, or below the page's
        // level. Otherwise PrivilegeUtil.getLockCount computes the count from the current level
        // and that page's privilege list.
        if (level <= 0 || level < itemLevel) {
            tvPrivilegeListTitle.setText("当前已获得权限:0");
        } else {
            tvPrivilegeListTitle.setText("当前已获得权限:" + PrivilegeUtil.getLockCount(userInfo.getNowLevel(), levelConfig.get(i).getPrivilege()));
        }

        // Only the last page shows "上级特权"; the first page and every middle page show "下级特权". The
        // first page is checked before the last, so a single-page pager shows "下级特权".
        if (i == 0) {
            tvPrivilegeSwitch.setText("下级特权");
        } else if (i == safeViewPagerPrivilege.getAdapter().getCount() - 1) {
            tvPrivilegeSwitch.setText("上级特权");
        } else {
            tvPrivilegeSwitch.setText("下级特权");
        }


    }

    public void renderUserInfoView(HonorUserInfo userInfo, Context context) {
        // Every view is null-checked, so a layout lacking any of them still renders the rest.
        if (tvNowLevel != null) {
            tvNowLevel.setText("荣耀特权 " + (userInfo != null ? PrivilegeUtil.getSmallLevelInfo(userInfo.getNowLevel()) : ""));
        }

        if (circleHeader != null) {
            // The avatar comes from the stored account, not from userInfo, so it loads even when
            // userInfo is null.
            GlideImageLoader.loadImage(context, Account.getExistedInstance().getUserInfo(Account.INFOKEY_AVARTARURL,
                    context), circleHeader,
                    Utils.getDrawable(this, "management_head_spicture_default"),
                    Utils.getDrawable(this, "management_head_spicture_default"));
        }
        if (userInfo != null) {//userInfo不为空时显示等级信息
            //挂件
            if (!TextUtils.isEmpty(userInfo.getPendant())) {
                if (ivGuajian != null) {
                    ivGuajian.setVisibility(View.VISIBLE);
                    GlideImageLoader.loadImage(context, userInfo.getPendant(), ivGuajian, 0, 0);
                }
            } else {
                if (ivGuajian != null) {
                    ivGuajian.setVisibility(View.GONE);
                }

            }
            //用户名
            if (tvUserName != null) {
                tvUserName.setText(userInfo.getName());
            }

            //设置任务进度条
            if (progressBar != null) {
                // The max is set before the progress, so the progress is not clamped by a stale
                // max. Example: 300 of 500 fills 60% and the label below reads "300/500".
                progressBar.setMax(userInfo.getNextLevelPower());
                progressBar.setProgress(userInfo.getNowPower());

                progressBar.setProgressDrawable(PrivilegeUtil.getProgressStyle(context, userInfo.getNowLevel()));
            }

            //当前能量/升级所需能量
            if (tvNowPower != null) {
                tvNowPower.setText(userInfo.getNowPower() + "/" + userInfo.getNextLevelPower());
            }

            //显示下一级别
            if (tvNextLevel != null) {
                tvNextLevel.setText(PrivilegeUtil.getLevelInfo(userInfo.getNextLevel()));
            }
            //显示排行榜
            if (tvHonorRank != null) {
                // A null rank leaves just the label prefix.
                tvHonorRank.setText("当前战区排名: " + (userInfo.getRank() != null ? userInfo.getRank() : ""));
            }
            //排名升降图标
            if (ivRankRise != null) {
                ivRankRise.setImageResource(PrivilegeUtil.getRankIcon(context, userInfo.getRankRiseType()));
            }
        }
    }

    public void selectViewpagerIndex(ViewPager viewPager, int i) {

        // Without a pager or adapter, maxCount stays 0, so only indexes 0 or below get through.
        int maxCount = 0;

        if (viewPager != null && viewPager.getAdapter() != null) {
            maxCount = viewPager.getAdapter().getCount() - 1;
        }

        // Only the upper bound is checked here; a negative index is handed straight to
        // setCurrentItem.
        if (i > maxCount) {
            return;
        }

        if (viewPager != null) {
            // true animates the page change.
            viewPager.setCurrentItem(i, true);
        }
    }

    public void showMedalArrow(int i) {

        if (flPagerLeft != null) {
            flPagerLeft.setVisibility(View.VISIBLE);
        }

        if (flPagerRight != null) {
            flPagerRight.setVisibility(View.VISIBLE);
        }

        // Both arrows are shown first and then one is hidden at an end. With a single medal, index
        // 0 hides only the left arrow, and the right click handler then returns because 0 equals
        // count - 1.
        if (i == 0) {
            if (flPagerLeft != null) {
                flPagerLeft.setVisibility(View.GONE);
            }
        } else if (i == safeViewPagerMeda.getAdapter().getCount() - 1) {
            if (flPagerRight != null) {
                flPagerRight.setVisibility(View.GONE);
            }
        }
    }


    /*****
     * 这个是算荣耀特权滑动到第几页
     *
     * @return
     */
    public int getPrivilegeSelectedIndex(int nowLevel) {
        // Prefers the page the user last selected and falls back to PrivilegeUtil's index for the
        // level.
        return savePrivilegeViewPagerItem == -1 ? PrivilegeUtil.getSelectIndex(nowLevel) : savePrivilegeViewPagerItem;
    }

    /*****
     * 这个是算荣耀等级勋章的选中了第几个勋章
     * 如果之前选中了用之前选中的
     * @return
     */
    public int getMedaSelectedIndex(int nowLevel) {
        return savedViewPagerItem == -1 ? PrivilegeUtil.getSelectIndex(nowLevel) : savedViewPagerItem;
    }

    //获取数据失败回调
    @Override
    public void onFail(String msg) {
        // The message is not shown; any failure switches to the fail state, whose retry button
        // calls requestHonorData again.
        showFailView();
    }
}
