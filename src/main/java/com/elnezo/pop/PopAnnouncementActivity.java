/*
 * Shows a popup for one or more pay activities that actionStart passes in as a serialized list
 * extra. onCreate picks a layout by orientation, then initView binds the views and initListener
 * wires the close icon and join button. initDatas runs last because it fills the views bound
 * before it. With one activity, the title, time and description fields show its details; with
 * several, a highlighted count line and a ListView backed by the inner adapter replace them. The
 * back key is ignored, so only the two buttons dismiss the popup.
 */
package com.elnezo.pop;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.floating.http.pop.PayActivityInfo;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * desc: 公告弹窗页面
 */

public class PopAnnouncementActivity extends FragmentActivity {
    /**
     * Extra key that actionStart writes and initDatas reads; both must use it for the list to
     * arrive.
     */
    private static final String KEY_ANNOUNCEMENT_DATA = "key_announcement_data";

    /**
     * Set only in initDatas; the adapter reads it directly, so it must be set before the adapter
     * is attached.
     */
    private List<PayActivityInfo> payActivityInfos;
    private Configuration configuration;
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvDec;
    private TextView tvContent;
    private Button btnJoin;
    /**
     * Scratch reference that getView reassigns on every call; it carries nothing from one row to
     * the next.
     */
    private ViewHolder holder;
    private ListView listView;
    private ScrollView scrollview;

    /**
     * The NEW_TASK flag lets callers start the popup from a non-Activity context. The list is cast
     * to Serializable, so the caller's List implementation must be serializable or the cast throws
     * ClassCastException.
     */
    public static void actionStart(Context context, List<PayActivityInfo> payActivityInfos) {
        Intent intent = new Intent(context, PopAnnouncementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ANNOUNCEMENT_DATA,(Serializable)payActivityInfos);
        context.startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the popup logs another show. Column2 "1" marks the
        // announcement popup; the gift popup sends "2".
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("show")
                .setPageName("game").setPosition("VoucherPop").setColumn1(Game2345SDK.getGameId()).setColumn2("1")
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = getResources().getConfiguration();
        // Only landscape and portrait select a layout, and both layouts must contain every id that
        // initView looks up.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(Utils.getLayout(this, "activity_announcement_landscape"));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getLayout(getApplicationContext(), "activity_announcement"));
        }
        initView();
        initListener();
        initDatas();
    }

    private void initView() {
        ivClose = findViewById(Utils.getId(this, "iv_close"));
        tvTitle = findViewById(Utils.getId(this, "tv_title"));
        tvTime = findViewById(Utils.getId(this, "tv_time"));
        tvDec = findViewById(Utils.getId(this, "tv_dec"));
        tvContent = findViewById(Utils.getId(this, "tv_content"));
        btnJoin = findViewById(Utils.getId(this, "btn_join"));
        listView = findViewById(Utils.getId(this, "listview"));
        scrollview = findViewById(Utils.getId(this, "scrollview"));
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the floating screen, logs the click with the same fields as the show
                // event, then closes the popup.
                FloatingActivity.actionStart(PopAnnouncementActivity.this, "活动");
                StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("click")
                        .setPageName("game").setPosition("VoucherPop").setColumn1(Game2345SDK.getGameId()).setColumn2("1")
                        .build());
                finish();
            }
        });
    }

    private void initDatas() {
        if (getIntent() == null){
            return;
        }
        // A missing extra yields null, and a null or empty list leaves every view as the layout
        // inflated it.
        payActivityInfos = (List<PayActivityInfo>) getIntent().getSerializableExtra(KEY_ANNOUNCEMENT_DATA);
        if (payActivityInfos != null && payActivityInfos.size() > 0) {
            tvTitle.setText("活动公告");
            if (payActivityInfos.size() > 1) {
                int size = payActivityInfos.size();
                // Counts above 99 are shown as "99+", so the number never takes more than three
                // characters.
                SpannableStringBuilder spanStr = new SpannableStringBuilder("恭喜您，收到"
                        + (size > 99 ? "99+" : size) + "个活动待参与:");
                // The six-character prefix fills indices 0-5, so the count starts at 6 and the end
                // index follows its length. Size 5 gives end 7; size 12 puts "12" at indices 6-7
                // with end 8; size 150 puts "99+" at 6-8 with end 9.
                spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF792B")), 6,
                        size > 9 ? (size > 99 ? 9 : 8) : 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(spanStr);
                listView.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.VISIBLE);
                // The single-item fields are hidden so that only the count line and the list
                // remain.
                tvTitle.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                tvDec.setVisibility(View.GONE);
                listView.setAdapter(new PopAnnounceAdapter());
                btnJoin.setText("去参与");
                // Unlike the other views here, scrollview is null-checked before use.
                if (scrollview != null) {
                    scrollview.setVisibility(View.GONE);
                }

            } else {
                // In the single-item branch, the first element's title, time and description fill
                // the labelled fields, and the button gets the details wording.
                if (scrollview != null) {
                    scrollview.setVisibility(View.VISIBLE);
                }
                listView.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                tvDec.setVisibility(View.VISIBLE);
                tvTitle.setText("活动主题: " + payActivityInfos.get(0).title);
                tvTime.setText("活动时间: " + payActivityInfos.get(0).activeTime);
                tvDec.setText("活动简介: " + payActivityInfos.get(0).desc);
                btnJoin.setText("了解详情");
            }
        }
    }

    /**
     * The empty body swallows the back key, so the popup closes only through the close icon or the
     * join button.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Backs the multi-item list. getCount assumes payActivityInfos is non-null, which holds
     * because the adapter is attached only after the non-empty check.
     */
    public class PopAnnounceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return payActivityInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated once and then recycled; the ViewHolder stored as its tag avoids
            // repeating findViewById on reused rows.
            if (convertView == null) {
                convertView = View
                        .inflate(getBaseContext(), Utils.getLayout(getBaseContext(), "item_pop_announce"), null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_title"));
                holder.tv_des = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_des"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_title.setText(payActivityInfos.get(position).title);
            holder.tv_des.setText("时间:" + payActivityInfos.get(position).activeTime);
            return convertView;
        }


    }

    /**
     * Holds the two row TextViews and is kept as the row view's tag.
     */
    public static class ViewHolder {
        public TextView tv_title;
        public TextView tv_des;
    }
}
