/*
 * Shows a popup announcing vouchers passed in as a serializable list and lists them in a ListView.
 * The layout is chosen by the current orientation. initDatas writes a header with the voucher
 * count highlighted, sets the title, and attaches an adapter that reads the same couponnfos field.
 * Tapping a row's link opens FloatingActivity with the string 代金券, logs a click, and closes the
 * popup. The close icon also finishes the activity, while back presses are ignored. A "show" event
 * is logged on each onResume.
 */
package com.elnezo.pop;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.FloatingActivity;
import com.elnezo.account.floating.http.pop.Couponnfo;
import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：礼券弹窗activity。
 */

public class PopVoucherActivity extends FragmentActivity {

    private ImageView ivClose;
    private TextView tvTitle,tvContent;
    private ListView listView;
    /**
     * Reassigned on every getView call, so this holds only the holder of the most recently bound
     * row.
     */
    private ViewHolder holder;
    private List<Couponnfo> couponnfos;

    private static final String KEY_VOUCHER_DATA = "key_voucher_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        // Picks a landscape or portrait layout by name for the current orientation.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(Utils.getLayout(getApplicationContext(), "activity_voucher_landscape"));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getLayout(getApplicationContext(), "activity_voucher"));
        }

        initView();
        initListener();
        initDatas();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not just on creation, so returning to the popup logs another
        // exposure.
        super.onResume();
        //曝光事件
        StatisticEvent event = new StatisticEvent.Builder()
                .setActionId("show")
                .setPageName("game")
                .setPosition("VoucherPop")
                .setColumn1(Game2345SDK.getGameId())
                .setColumn2("3")
                .build();
        StatisticSpec.sendNewEvent(event);
    }

    public static void actionStart(Context context, List<Couponnfo> couponnfos) {
        Intent intent = new Intent(context, PopVoucherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The list object must itself be Serializable, such as an ArrayList; otherwise this cast
        // throws ClassCastException.
        intent.putExtra(KEY_VOUCHER_DATA, (Serializable) couponnfos);
        context.startActivity(intent);
    }

    private void initView() {

        ivClose = (ImageView) findViewById(Utils.getId(this, "iv_close"));
        tvTitle = (TextView) findViewById(Utils.getId(this, "tv_title"));
        tvContent = (TextView) findViewById(Utils.getId(this, "tv_content"));
        listView = (ListView) findViewById(Utils.getId(this, "listview"));
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopVoucherActivity.this.finish();
            }
        });
    }

    private void initDatas() {
        if (getIntent() == null)
            return;
        // An unchecked cast; the element type is not verified here, and a wrong type only fails
        // later when the adapter reads title or desc.
        couponnfos = (List<Couponnfo>) getIntent()
                .getSerializableExtra(KEY_VOUCHER_DATA);

        // A null or empty list leaves the layout's default content and attaches no adapter.
        if (couponnfos != null && couponnfos.size() > 0) {

            String numStr = null;
            // Counts above 99 are capped to the three-character "99+".
            if (couponnfos.size() > 99) {
                numStr = "99+";
            } else {
                numStr = Integer.toString(couponnfos.size());
            }
            SpannableStringBuilder str = new SpannableStringBuilder("恭喜您，收到" +numStr+"张代金券"+":");
            ForegroundColorSpan countColor = new ForegroundColorSpan(Color.parseColor("#FF792B"));

            int start,end;
            // The prefix "恭喜您，收到" is six characters, so the count starts at index 6; end is 7 for
            // one digit, 8 for two, and 9 for "99+". For example, 12 vouchers highlight [6, 8) in
            // "恭喜您，收到12张代金券:".
            if (couponnfos.size() > 9) {
                start = 6;
                if (couponnfos.size() > 99) {
                    end = 9;
                }else {
                    end = 8;
                }
            }else {
                start = 6;
                end = 7;
            }

            str.setSpan(countColor, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(str);
            tvTitle.setText("活动公告");
            listView.setAdapter(new PopVoucherAdapter());
        }
    }

    @Override
    public void onBackPressed() {
        // 点击返回按钮无效
    }

    /**
     * Rows are bound by position straight from couponnfos; getItem and getItemId return constant
     * values, so they carry no item identity.
     */
    public class PopVoucherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return couponnfos.size();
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
            // A new row view is inflated only when there is none to recycle; its holder is stored
            // as the view tag so recycled views skip the id lookups.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), Utils.getLayout(getBaseContext(), "item_pop_voucher"), null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_title"));
                holder.tv_des = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_des"));
                holder.tv_chakan = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_chakan"));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.tv_title.setText(couponnfos.get(position).title);
            holder.tv_des.setText(couponnfos.get(position).desc);

            // A listener is set on every bind; its action does not depend on position, so every
            // row's link behaves the same.
            holder.tv_chakan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloatingActivity.actionStart(PopVoucherActivity.this, "代金券");
                    //礼券弹窗的点击事件
                    StatisticEvent event = new StatisticEvent.Builder()
                            .setActionId("click")
                            .setPageName("game")
                            .setPosition("VoucherPop")
                            .setColumn1(Game2345SDK.getGameId())
                            .setColumn2("3")
                            .build();
                    StatisticSpec.sendNewEvent(event);
                    // Closes the popup once FloatingActivity has been started and the click has
                    // been logged.
                    finish();
                }
            });

            return convertView;
        }

    }

    public static class ViewHolder {
        public TextView tv_title, tv_des, tv_chakan;
    }
}
