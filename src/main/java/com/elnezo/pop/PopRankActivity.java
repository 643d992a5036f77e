/*
 * Shows a landscape popup about a change in the user's season rank, built from a SeasonRank that
 * actionStart passes as a serializable extra. onCreate switches to immersive mode, inflates a
 * layout looked up by name, binds the views, wires the listeners, fills the data, and then logs a
 * "show" event. The close icon and the action button both fade the panel out and finish the
 * activity. The button first logs a click and opens HonorDetailActivity. Back presses are ignored,
 * so the user leaves through one of those two controls.
 */
package com.elnezo.pop;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.http.pop.season.SeasonRank;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.honor.HonorDetailActivity;
import com.elnezo.honor.utils.PrivilegeUtil;
import com.elnezo.util.StatusBarUtil;
import com.elnezo.util.Utils;

import java.util.List;

/**
 * 功能：势力等级变化弹出榜activity。
 */

public class PopRankActivity extends FragmentActivity {

    private View rlPop;
    private ImageView ivClose;
    private ImageView ivTitle;
    private TextView tvRank;
    private TextView tvRankUp;
    private ProgressBar honorProgressBar;
    private TextView tvPower;
    private Button btnGet;
    private static final String DATA = "key_data";
    private SeasonRank rank;

    public static void actionStart(Context context, SeasonRank info) {
        Intent intent = new Intent(context, PopRankActivity.class);
        // The new-task flag is needed when the caller passes a non-Activity context, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DATA, info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveMode(this, true);
        setContentView(Utils.getLayout(getApplicationContext(), "activity_rank_landscape"));
        initView();
        initListener();
        initData();
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                .setActionId("show")
                .setPageName("Rankwarn")
                .build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the system window transition so that the fade from closeRank is the only
        // animation seen when leaving.
        overridePendingTransition(0, 0);
    }

    /**
     * Looks up the numeric id by its resource name, then lets the generic return type cast the
     * view to the assigning field's type; a layout view of the wrong type fails with
     * ClassCastException at the assignment.
     */
    public <T extends View> T findViewById(String idName) {
        return findViewById(Utils.getId(this, idName));
    }

    private void initView() {
        rlPop = findViewById("rl_pop");
        ivClose = findViewById("iv_close");
        ivTitle = findViewById("iv_title");
        tvRank = findViewById("tv_rank");
        tvRankUp = findViewById("tv_rank_up");
        honorProgressBar = findViewById("honor_progress_bar_horizontal");
        tvPower = findViewById("tv_power");
        btnGet = findViewById("btn_get");
    }

    private void initListener() {

        ivClose.setOnClickListener(v -> {
            closeRank();
        });

        btnGet.setOnClickListener(v -> {
            StatisticSpec.sendNewEvent(new StatisticEvent.Builder()
                    .setActionId("click")
                    .setPageName("Rankwarn")
                    .setMaterial("Improvewealth")
                    .build());
            HonorDetailActivity.actionStart(this);
            closeRank();
        });
    }

    /**
     * Fades the whole panel to transparent over 500 ms; finish is called on both end and cancel,
     * so the activity still closes if the animation is interrupted.
     */
    private void closeRank() {
        rlPop.animate()
                .alpha(0)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PopRankActivity.this.finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        PopRankActivity.this.finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    private void initData() {
        if (getIntent() == null)
            return;
        // With no extra, the method returns early and the views keep whatever the layout defines.
        rank = (SeasonRank) getIntent().getSerializableExtra(DATA);
        if (rank == null)
            return;

        ivTitle.setImageDrawable(PrivilegeUtil.getPopRankIcon(getApplicationContext(), rank.getRankUp(), rank.getNowRank()));
        int nowPower, maxPower;
        List<Integer> powerList = rank.getPower();
        // The first entry is the current value and the second is the maximum; a list with fewer
        // than two entries falls back to 0 out of 100.
        if (powerList != null && powerList.size() >= 2) {
            nowPower = powerList.get(0);
            maxPower = powerList.get(1);
        } else {
            nowPower = 0;
            maxPower = 100;
        }
        honorProgressBar.setMax(maxPower);
        // Progress is clamped to the maximum, so [150, 100] fills the bar while the text below
        // still reads 150/100.
        honorProgressBar.setProgress(nowPower > maxPower ? maxPower : nowPower);
        tvRank.setText(String.format("第%s名", rank.getNowRank()));

        String title = rank.getTitle();
        int rankUp = rank.getRankUp();
        String rankUpString = String.valueOf(Math.abs(rankUp));
        // The placeholder is replaced with the size of the change without its sign, so a rankUp of
        // -3 inserts "3" and the colour alone shows the direction.
        String replaceString = title.replace("__RANK_CHANGE__", rankUpString);
        SpannableString spanString = new SpannableString(replaceString);

        int color;
        // The sign of the change picks one of three colours: one for a rise, one for a fall, one
        // for no change.
        if (rankUp > 0) {
            color = Color.parseColor("#FF2010");
        } else if (rankUp < 0) {
            color = Color.parseColor("#049958");
        } else {
            color = Color.parseColor("#ff882614");
        }

        // Colours the first occurrence of the inserted digits; for example, "上升5名" gives start 2
        // and end 3. If the digits do not appear at all, indexOf returns -1 and plain text is
        // shown.
        int start = replaceString.indexOf(rankUpString);
        int end = start + rankUpString.length();
        if (start < 0 || end < 0) {
            tvRankUp.setText(replaceString);
        } else {
            spanString.setSpan(new ForegroundColorSpan(color), start, end, 0);
            tvRankUp.setText(spanString);
        }
        // Shows the unclamped values from above.
        tvPower.setText(String.format("财富力：%s/%s", nowPower, maxPower));
        btnGet.setText("提升财富力");
    }

    /**
     * Left empty on purpose, so the system back action does not close the popup.
     */
    @Override
    public void onBackPressed() {
        // 点击返回按钮无效
    }

}
