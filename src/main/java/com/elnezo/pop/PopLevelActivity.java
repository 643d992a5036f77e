/*
 * Shows a season-level popup for a single SeasonLevel passed in as a serialized extra. onCreate
 * enables immersive mode, loads one landscape layout, binds views, wires the button and fills the
 * data. It also logs a show event once per creation. After layout, the background image is sized
 * from the medal logo's measured position, and the screen's shape decides between a landscape and
 * a portrait background. The button opens the honor detail screen, while the back key fades the
 * popup out before finishing.
 */
package com.elnezo.pop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.http.pop.season.SeasonLevel;
import com.elnezo.account.floating.image.GlideImageLoader;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.honor.HonorDetailActivity;
import com.elnezo.honor.utils.PrivilegeUtil;
import com.elnezo.util.StatusBarUtil;
import com.elnezo.util.Utils;

import java.util.List;

/**
 * desc: 等级提示弹窗页面
 */

public class PopLevelActivity extends FragmentActivity {
    /**
     * Extra key shared by actionStart and initData.
     */
    private static final String DATA = "key_data";
    private SeasonLevel level;

    private TextView tvContent;
    private Button btnGet;
    private ImageView ivTitle;
    private ImageView ivBg;
    private ImageView ivBgLand;
    private ImageView ivHonorLogo;
    private ProgressBar honorProgressBar;
    private TextView tvPower;
    private TextView tvPrivilege;
    private ImageView ivLayerThree;
    private View rlPop;

    /**
     * initData reads the extra back with getSerializableExtra, so the SeasonLevel passed here must
     * be Serializable.
     */
    public static void actionStart(Context context, SeasonLevel data) {
        Intent intent = new Intent(context, PopLevelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveMode(this, true);
        setContentView(Utils.getLayout(this.getApplicationContext(), "activity_level_landscape"));
        initView();
        initListener();
        initData();
        // The other popups log on resume, but this one logs in onCreate, so the event fires once
        // per launch.
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("show")
                .setPageName("gradewarn").build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations cancels the transition when the popup leaves.
        overridePendingTransition(0, 0);
    }

    /**
     * Overload that resolves a view by resource name through Utils.getId. The generic return lets
     * callers assign without a cast; a mismatched view type fails with ClassCastException on
     * assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(String id) {
        return (T) findViewById(Utils.getId(this, id));
    }

    private void initView() {
        rlPop = findViewById("rl_pop");
        ivBg = findViewById("iv_bg");
        ivBgLand = findViewById("iv_bg_land");
        ivTitle = findViewById(Utils.getId(this, "iv_title"));
        tvContent = findViewById(Utils.getId(this, "tv_content"));
        ivHonorLogo = findViewById("iv_honor_logo");
        honorProgressBar = findViewById("honor_progress_bar_horizontal");
        tvPower = findViewById("tv_power");
        tvPrivilege = findViewById("tv_privilege");
        btnGet = findViewById("btn_get");
        ivLayerThree = findViewById("iv_layer_three");

        // The screen size is read once here and captured by the posted runnable.
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        // Posting defers the sizing until after layout, when the logo's getBottom and getHeight
        // hold measured values instead of zero.
        ivHonorLogo.post(new Runnable() {
            @Override
            public void run() {
                // A screen wider than tall uses the landscape background, and ivBg is repointed to
                // it. From then on, ivBg refers to the landscape image.
                if (width > height) {
                    ivBg = ivBgLand;
                    ivBg.setVisibility(View.VISIBLE);
                    ivBg.setScaleType(ImageView.ScaleType.CENTER);
                    // The background reaches one logo height past the logo's bottom: a bottom of
                    // 300 px and a height of 120 px give 420 px.
                    ivBg.getLayoutParams().height = ivHonorLogo.getBottom() + ivHonorLogo.getHeight();
                } else {
                    ivBg.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
                    params.height = ivHonorLogo.getBottom() + ivHonorLogo.getHeight();
                    // Negative 90dp margins on both sides widen the portrait background past its
                    // parent's edges, and FIT_XY then stretches the image to those bounds.
                    int margin = Utils.dip2px(PopLevelActivity.this, -90);
                    params.setMarginStart(margin);
                    params.setMarginEnd(margin);
                    ivBg.setLayoutParams(params);
                    ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        });
    }

    private void initListener() {
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("click")
                        .setPageName("gradewarn").setMaterial("Improvewealth").build());
                HonorDetailActivity.actionStart(PopLevelActivity.this);
                finish();
            }
        });
    }

    private void initData() {
        if (getIntent() == null) {
            return;
        }
        level = (SeasonLevel) getIntent().getSerializableExtra(DATA);
        if (level == null) {
            return;
        }
        // Type 1 hides the third layer image and any other type shows it. The type also feeds the
        // title icon lookup.
        if (level.getType() == 1) {
            ivLayerThree.setVisibility(View.GONE);
        } else {
            ivLayerThree.setVisibility(View.VISIBLE);
        }
        ivTitle.setImageDrawable(PrivilegeUtil.getSeasonLevelIcon(this, level.getLevel(), level.getType()));
        GlideImageLoader.loadImage(getApplicationContext(), level.getMedal(), ivHonorLogo, Utils.getDrawable(getApplicationContext(), "xunzhang_default"), 0);
        // When power has fewer than two entries, the values default to 0 of 100. Otherwise the
        // first entry is the current value and the second the next threshold.
        Integer power = 0;
        Integer powerNext = 100;
        List<Integer> powers = level.getPower();
        if (powers != null && powers.size() >= 2) {
            power = powers.get(0);
            powerNext = powers.get(1);
        }
        honorProgressBar.setMax(powerNext);
        // The bar is clamped to its max, but the text shows the raw values: power 150 with next
        // 100 fills the bar and reads "150/100".
        honorProgressBar.setProgress(power > powerNext ? powerNext : power);
        honorProgressBar.setProgressDrawable(PrivilegeUtil.getSeasonLevelProgressStyle(this, level.getLevel()));
        tvPower.setText(String.format("财富力：%s/%s", power, powerNext));

        List<String> privilege = level.getPrivilege();
        StringBuilder sb = new StringBuilder();
        tvContent.setText(String.format("Lv%s将获得以下特权：", level.getLevel()));
        if (privilege != null) {
            // Privileges are numbered from 1, one per line, e.g. "1、A\n2、B\n". A null list leaves
            // tvPrivilege as inflated.
            for (int i = 0; i < privilege.size(); i++) {
                sb.append(i + 1).append("、").append(privilege.get(i)).append("\n");
            }
            tvPrivilege.setText(sb.toString());
        }
        btnGet.setText(level.getBtnText());
    }

    @Override
    public void onBackPressed() {
        // Fades the whole popup to transparent over 500 ms and finishes only when the animation
        // ends.
        rlPop.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                PopLevelActivity.this.finish();
            }
        }).start();
    }
}
