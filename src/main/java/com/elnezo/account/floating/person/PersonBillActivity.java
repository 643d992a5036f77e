/*
 * Shows the player's bills for a chosen date range. onCreate picks a layout by orientation, wires
 * the back, retry and range controls, and requests page 1. Each request hides the content and
 * shows the progress bar until the callback shows one of three states: the list, an empty-data
 * text, or the failure view. Choosing a range in the dialog sets dateType and requests again, and
 * replies for an earlier range are ignored. Rows are read by BillAdapter straight from
 * mPersonBillBean.
 */
package com.elnezo.account.floating.person;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.http.person.PersonBillController;
import com.elnezo.account.floating.person.bean.PersonBillBean;
import com.elnezo.account.model.Account;
import com.elnezo.http.DataUtils;
import com.elnezo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonBillActivity extends FragmentActivity {
    private ImageView ivBack;
    private LinearLayout linearLayoutBill;
    private RelativeLayout billTimeLayout;
    private TextView tvTime;
    private LinearLayout llNodata;
    private LinearLayout llProgressbar;
    private Button btnRefresh;
    private ListView listView;
    /**
     * Starts without a list. The adapter that calls getCount is created only after setList has
     * stored a non-empty list.
     */
    private PersonBillBean mPersonBillBean = new PersonBillBean();
    private BillAdapter billAdapter;
    private int currentPage = 1;
    private TextView tvNodata;
    /**
     * Shared by every getView call; it holds the views of whichever row is being bound.
     */
    private ViewHolder holder;

    // 展示的类型 0最近7天，1最近30天，2最近90天
    int dateType = 0;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PersonBillActivity.class);
        // NEW_TASK lets actionStart be called with a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Both layouts must define every id looked up in initView, since either one may be in use.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            setContentView(Utils.getLayout(this, "activity_person_bill_landscape"));
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            setContentView(Utils.getLayout(this, "activity_person_bill"));
        }
        StatusBarUtils.setImmersiveMode(this, false);
        // initView must run before initListener, which registers listeners on the views it finds.
        initView();
        initListener();
        requestData(1);

    }

    private void initView() {
        ivBack = (ImageView) findViewById(Utils.getId(this, "iv_back"));
        listView = (ListView) findViewById(Utils.getId(this, "listview"));
        billTimeLayout = (RelativeLayout) findViewById(Utils.getId(this, "rl_time_select"));
        tvTime = findViewById(Utils.getId(this, "tv_time"));
        linearLayoutBill = findViewById(Utils.getId(this, "ll_bill"));
        llNodata = findViewById(Utils.getId(this, "no_data"));
        llProgressbar = findViewById(Utils.getId(this, "progressbar"));
        btnRefresh = (Button) findViewById(Utils.getId(this, "no_data_retry"));
        tvNodata = findViewById(Utils.getId(this, "tv_nodata"));
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonBillActivity.this.finish();
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry asks for page 1 again with the current dateType.
                requestData(1);
            }
        });
        billTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PersonBillTimeDialog(PersonBillActivity.this).setSelectListener(new PersonBillTimeDialog.SelectListener() {
                    @Override
                    public void selectItemPosition(int position, String timeDesc) {
                        // dateType is set before requestData, so the new request captures it and
                        // older replies fail the check in the callback.
                        dateType = position;
                        tvTime.setText(timeDesc);
                        requestData(1);
                    }
                }).show();
            }
        });
    }

    /**
     * @param page 请求的页码
     */
    private void requestData(int page) {
        // If building the JSON fails, data stays null and the request is still sent.
        String data = null;
        try {
            JSONObject request = new JSONObject();
            // Example: for dateType 1 the body is
            // {"request":{"uid":…,"page":1,"limit":500,"dateType":1}} before DataUtils.strCode
            // encodes it.
            request.put("uid", Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, PersonBillActivity.this));
            request.put("page", page);
            // Every call in this class asks for page 1, with up to 500 rows.
            request.put("limit", 500);
            request.put("dateType", dateType);// 类型 0最近7天，1最近30天，2最近90天
            JSONObject body = new JSONObject();
            body.put("request", request);
            data = DataUtils.strCode(body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All result views are hidden and the progress bar is shown until the callback picks a
        // state.
        linearLayoutBill.setVisibility(View.GONE);
        llNodata.setVisibility(View.GONE);
        tvNodata.setVisibility(View.GONE);
        llProgressbar.setVisibility(View.VISIBLE);
        PersonBillController controller = new PersonBillController();
        // Example: a 7-day request still in flight when the player picks 30 days carries 0 here
        // while dateType is already 1.
        final int requestDateType = dateType;
        controller.getPersonBill(this, data, new PersonBillController.GetPersonCallback() {
            @Override
            public void getResult(boolean isOk, String msg, PersonBillBean personBillBean) {
                // A late reply for a range the player has since changed is dropped.
                if (requestDateType != dateType) {
                    return;
                }
                if (isOk) {
                    if (personBillBean != null && personBillBean.getList() != null && personBillBean.getList().size() > 0) {//数据
                        linearLayoutBill.setVisibility(View.VISIBLE);
                        llProgressbar.setVisibility(View.GONE);
                        llNodata.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.GONE);
                        // The adapter reads rows from mPersonBillBean rather than personBillBean,
                        // so the list is copied in before the new adapter is set.
                        mPersonBillBean.setList(personBillBean.getList());
                        billAdapter = new BillAdapter();
                        listView.setAdapter(billAdapter);
                    } else {//无数据
                        linearLayoutBill.setVisibility(View.GONE);
                        llProgressbar.setVisibility(View.GONE);
                        llNodata.setVisibility(View.GONE);
                        tvNodata.setVisibility(View.VISIBLE);
                    }
                } else {//没有拿到数据
                    // A failed request shows llNodata instead of tvNodata, keeping "no bills"
                    // apart from "could not load".
                    llNodata.setVisibility(View.VISIBLE);
                    llProgressbar.setVisibility(View.GONE);
                    tvNodata.setVisibility(View.GONE);
                    linearLayoutBill.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Binds one row per bill in mPersonBillBean. getItem and getItemId return fixed values because
     * getView indexes the list itself.
     */
    public class BillAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPersonBillBean.getList().size();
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
            // A row is inflated only when the ListView has none to recycle, and its views are
            // stored in the tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), Utils.getLayout(getBaseContext(), "item_person_bill"), null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_title"));
                holder.tv_time = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_time"));
                holder.tv_zyb = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_zyb"));
                holder.tv_money = (TextView) convertView.findViewById(Utils.getId(getBaseContext(), "item_money"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_title.setText(mPersonBillBean.getList().get(position).getGameName());
            holder.tv_time.setText(mPersonBillBean.getList().get(position).getAddDate());
            // The tv_zyb marker is shown only when getIsZy() returns 1.
            holder.tv_zyb.setVisibility(mPersonBillBean.getList().get(position).getIsZy() == 1 ? View.VISIBLE : View.GONE);
            // Example: a real fee of 6 is shown as "¥ 6".
            holder.tv_money.setText("¥ " + mPersonBillBean.getList().get(position).getRealFee());
            return convertView;
        }

    }

    /**
     * Caches one row's views so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_zyb;
        public TextView tv_money;
    }

}
