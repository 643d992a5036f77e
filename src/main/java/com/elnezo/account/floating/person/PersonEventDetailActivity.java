/*
 * Shows one event's detail screen and lets the user join the event. A caller passes the event
 * object through actionStart; onCreate picks a landscape or portrait layout, then initView looks
 * up the views, initListener wires the join and back buttons, and initData fills them from the
 * intent extra. Presses on join are throttled by isClickAllowed, whose last-press time is static
 * and so shared by every instance. Only an allowed press reaches gotoPart, which builds the
 * request and hands it to NativeEventController, and a callback then shows a toast with the
 * outcome.
 */
package com.elnezo.account.floating.person;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elnezo.account.floating.http.event.NativeEventController;
import com.elnezo.account.floating.http.event.NativeEventInfoDetail;
import com.elnezo.account.model.Account;
import com.elnezo.http.DataUtils;
import com.elnezo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class PersonEventDetailActivity extends FragmentActivity{
    private ImageView ivBack;
    private NativeEventInfoDetail nativeEventInfoDetail;
    private TextView event_title;
    private TextView event_time;
    private TextView event_keyworld;
    private LinearLayout ll_keyworld;
    private Button btn_canyu;
    private WebView tv_html;
    private static final String KEY_EVENT_DETAIL_DATA = "key_event_detail_data";
    /**
     * Opens the screen for the given event, stored under KEY_EVENT_DETAIL_DATA and read back in
     * initData. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity,
     * such as an application context.
     */
    public static void actionStart(Context context, NativeEventInfoDetail detail) {
        Intent intent = new Intent(context, PersonEventDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_EVENT_DETAIL_DATA,detail);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = this.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
          setContentView(Utils.getLayout(this,"activity_event_detail_landscape"));
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getLayout(getApplicationContext(),"activity_event_detail"));
        }
        StatusBarUtils.setImmersiveMode(this,false);
        // Views must be found before the listener and data steps run, because both use the fields
        // initView sets.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ivBack = findViewById(Utils.getId(this,"iv_back"));
        event_title = findViewById(Utils.getId(this,"event_title"));
        event_time = findViewById(Utils.getId(this,"event_time"));
        event_keyworld = findViewById(Utils.getId(this,"event_keyworld"));
        ll_keyworld = findViewById(Utils.getId(this,"ll_keyworld"));
        btn_canyu = findViewById(Utils.getId(this,"btn_canyu"));
        tv_html = findViewById(Utils.getId(this,"tv_html"));

    }

    private void initListener() {
        btn_canyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
          // isClickAllowed returns true only when at least 2000 ms have passed since the last press.
          // Only then is the request sent.
          if (isClickAllowed()){
              gotoPart();
          }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonEventDetailActivity.this.finish();
            }
        });
    }
    private void initData() {
        // Without an intent nothing is filled, and the views keep their layout defaults.
        if (getIntent() == null) return;
        nativeEventInfoDetail = (NativeEventInfoDetail) getIntent().getSerializableExtra(KEY_EVENT_DETAIL_DATA);
        event_title.setText(nativeEventInfoDetail.getTitle());
        event_time.setText("时间:" + nativeEventInfoDetail.getActiveTime());
        // Each optional part is hidden when its text is empty: the keyword row here, the time line
        // next, the HTML description below and the join button last.
        ll_keyworld.setVisibility(TextUtils.isEmpty(nativeEventInfoDetail.getKeyword()) ? View.GONE : View
                .VISIBLE);
        event_time.setVisibility(TextUtils.isEmpty(nativeEventInfoDetail.getActiveTime()) ? View.GONE : View
                .VISIBLE);
        event_keyworld.setText(nativeEventInfoDetail.getKeyword());
        if (TextUtils.isEmpty(nativeEventInfoDetail.getDesc())) {
            tv_html.setVisibility(View.GONE);
        } else {
            tv_html.setVisibility(View.VISIBLE);
            // Sent as base64, so a '#' or '%' in the HTML is read as text and not as URL syntax.
            tv_html.loadData(Base64.encodeToString(nativeEventInfoDetail.getDesc().getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP), "text/html;charset=UTF-8", "base64");
        }
        btn_canyu.setText(nativeEventInfoDetail.getButtonName());
        btn_canyu.setVisibility(TextUtils.isEmpty(nativeEventInfoDetail.getButtonName()) ? View.GONE : View
                .VISIBLE);
    }
    private void gotoPart() {
        // The body is {"request":{"uid":..., "payActivityId":...}}, passed through
        // DataUtils.strCode before sending. If building the JSON throws, request stays null and
        // nothing is sent.
        String request = null;
        try {
            JSONObject requestJson = new JSONObject();
            String uid = Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID, this);
            requestJson.put("uid", uid);
            requestJson.put("payActivityId", nativeEventInfoDetail.getId());
            JSONObject body = new JSONObject();
            body.put("request", requestJson);
            request = DataUtils.strCode(body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(request)) {
            NativeEventController controller = new NativeEventController();
            controller.gotoPart(this,request, new NativeEventController.NativeGoPartEventCallback() {
                @Override
                public void goPartResult(boolean isOk, String msg) {
                    // Only the isOk flag picks the toast; msg is not shown.
                    if (isOk) {
                     Toast.makeText(PersonEventDetailActivity.this,"成功提交",Toast.LENGTH_SHORT).show();
                    }else{
                    Toast.makeText(PersonEventDetailActivity.this,"提交失败，请重试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }
    /**
     * Static, so a press in one detail screen counts against a press in another. It starts at 0,
     * so the first press of the process always passes.
     */
    private static long lastClickTime;
    public static boolean isClickAllowed() {
        long time = System.currentTimeMillis();
        boolean allowed;
        if ((time - lastClickTime) >= MIN_CLICK_DELAY_TIME){
            allowed=true;
        } else {
            allowed=false;
        }
        // Updated on every call, rejected ones included, so each press restarts the window. For
        // presses at t, t+1500 and t+3000 ms after a long pause, the results are true, false,
        // false, because each gap is 1500.
        lastClickTime = time;
        return allowed;
    }

    private static final int MIN_CLICK_DELAY_TIME = 2000;

}
