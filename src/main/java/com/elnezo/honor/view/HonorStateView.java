/*
 * Shows a loading, failure or empty message over the honor page, or hides itself for the content
 * state. Each call resets the progress bar, the retry button and the text together, so what shows
 * depends only on the latest state.
 */
package com.elnezo.honor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnezo.util.Utils;

/**
 * The state of the honor page over its content: 0 loading, 1 content (this view hides), 2 failure
 * with a retry button, 3 empty.
 */
public class HonorStateView extends FrameLayout {

    private static final int STATE_LOADING = 0;
    private static final int STATE_CONTENT = 1;
    private static final int STATE_FAIL = 2;

    private ProgressBar progressBar;
    private TextView tvState;
    private Button btnRetry;

    public HonorStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attach set to true, so the ids below are found among this view's own
        // children. Layout and ids are looked up by name through Utils.
        LayoutInflater.from(context).inflate(Utils.getLayout(context, "layout_honor_state"), this, true);
        progressBar = findViewById(Utils.getId(context, "pb_honor_state"));
        tvState = findViewById(Utils.getId(context, "tv_honor_state"));
        btnRetry = findViewById(Utils.getId(context, "btn_honor_retry"));
    }

    public void setHonorState(int state) {
        if (state == STATE_CONTENT) {
            setVisibility(View.GONE);
            return;
        }
        // Made visible again here because an earlier content state set it to GONE.
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        btnRetry.setVisibility(state == STATE_FAIL ? View.VISIBLE : View.GONE);
        if (state == STATE_LOADING) {
            tvState.setText("加载中...");
        } else if (state == STATE_FAIL) {
            tvState.setText("加载失败，请重试");
        } else {
            // Reached for 3 and for any value other than 0, 1 or 2; all of these show the empty
            // message.
            tvState.setText("暂无荣耀信息");
        }
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        btnRetry.setOnClickListener(listener);
    }
}
