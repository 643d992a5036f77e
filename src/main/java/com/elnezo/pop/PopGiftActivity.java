/*
 * Shows a popup listing the gifts that actionStart passes in as a serialized list extra. onCreate
 * chooses a layout by orientation, binds the views, wires the close icon, then fills a highlighted
 * count line and a ListView through the inner adapter. Each row has its own link that opens the
 * floating screen, logs a click and closes the popup. A show event is logged on every resume, and
 * the back key is ignored.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.floating.http.pop.Giftinfo;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * desc: 礼包弹窗页面
 */

public class PopGiftActivity extends FragmentActivity {
    /**
     * Extra key shared by actionStart and initDatas.
     */
    private static final String KEY_GIFT_DATA = "key_gift_data";

    /**
     * Set in initDatas before the adapter is attached; the adapter reads it directly.
     */
    private List<Giftinfo> giftinfos;
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvContent;
    private ViewHolder holder;
    private ListView listView;

    /**
     * NEW_TASK allows a non-Activity caller. The list must be Serializable, or the cast throws
     * ClassCastException.
     */
    public static void actionStart(Context context, List<Giftinfo> giftinfos) {
        Intent intent = new Intent(context, PopGiftActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_GIFT_DATA, (Serializable) giftinfos);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(Utils.getLayout(getApplicationContext(), "activity_gift_landscape"));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getLayout(getApplicationContext(), "activity_gift"));
        }
        initView();
        initListener();
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same event as the announcement popup except for column2 "2", which marks this as the
        // gift popup.
        StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("show")
                .setPageName("game").setPosition("VoucherPop").setColumn1(Game2345SDK.getGameId()).setColumn2("2")
                .build());
    }

    private void initView() {
        ivClose = findViewById(Utils.getId(this, "iv_close"));
        tvTitle = findViewById(Utils.getId(this, "tv_title"));
        tvContent = findViewById(Utils.getId(this, "tv_content"));
        listView = findViewById(Utils.getId(this, "listview"));
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDatas() {
        if (getIntent() == null) {
            return;
        }
        giftinfos = (List<Giftinfo>) getIntent().getSerializableExtra(KEY_GIFT_DATA);
        // A null or empty list leaves the title, content and list untouched, and no adapter is
        // attached.
        if (giftinfos != null && giftinfos.size() > 0) {
            int size = giftinfos.size();
            // Counts above 99 are shown as "99+".
            SpannableStringBuilder spanStr = new SpannableStringBuilder("恭喜您，收到" + (size > 99 ? "99+" : size) + "张礼包:");
            // The count starts at index 6, right after the six-character prefix, and the end index
            // tracks its length. A count of 3 gives end 7, 45 gives end 8, and 120 (shown as
            // "99+") gives end 9.
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF792B")), 6,
                    size > 9 ? (size > 99 ? 9 : 8) : 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(spanStr);
            tvTitle.setText("活动公告");
            listView.setAdapter(new PopGiftAdapter());
        }
    }

    /**
     * The empty body swallows the back key, so only the close icon or a row's link closes the
     * popup.
     */
    @Override
    public void onBackPressed() {

    }

    public class PopGiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftinfos.size();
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
            // Rows are inflated once and recycled, with their three TextViews cached in a
            // ViewHolder tag.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), Utils.getLayout(getBaseContext(), "item_pop_gift"), null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_title"));
                holder.tv_des = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_des"));
                holder.tv_chakan = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_chakan"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_title.setText(giftinfos.get(position).title);
            holder.tv_des.setText(giftinfos.get(position).desc);
            // A fresh listener is set on every bind, so a recycled row never keeps an older one.
            // Every row opens the same floating screen with the same tab, whatever its position.
            holder.tv_chakan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloatingActivity.actionStart(PopGiftActivity.this, "礼包");
                    StatisticSpec.sendNewEvent(new StatisticEvent.Builder().setActionId("click")
                            .setPageName("game").setPosition("VoucherPop").setColumn1(Game2345SDK.getGameId()).setColumn2("2")
                            .build());
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the three row TextViews and is kept as the row view's tag.
     */
    public static class ViewHolder {
        public TextView tv_title;
        public TextView tv_des;
        public TextView tv_chakan;
    }
}
