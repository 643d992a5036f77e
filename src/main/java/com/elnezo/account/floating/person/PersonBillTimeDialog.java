/*
 * Bottom dialog offering three bill date ranges. onCreate sizes the window to the full display
 * width, or 490 dp in landscape, then anchors it to the bottom with a dim and an animation style
 * and binds the three options. Picking an option dismisses the dialog and then reports the index
 * 0, 1 or 2 with its label to the SelectListener. Listeners are set through chained setters before
 * show().
 */
package com.elnezo.account.floating.person;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnezo.R;
import com.elnezo.util.Utils;

public class PersonBillTimeDialog extends Dialog {

    private TextView tvTime1;
    private TextView tvTime2;
    private TextView tvTime3;

    /**
     * Used in onCreate for the orientation, the id lookups and the dp conversion.
     */
    Context mContext;

    /**
     * May be null, in which case a click only dismisses the dialog.
     */
    private SelectListener selectListener;

    public interface SelectListener {

        void selectItemPosition(int position, String timeDesc);
    }


    /**
     * Returns this so the call can chain into show().
     */
    public PersonBillTimeDialog setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /**
     * Called by the overridden dismiss after the window has been dismissed.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public PersonBillTimeDialog setDismiss(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }


    public PersonBillTimeDialog(Context context) {
        super(context);
        init(context);
    }

    public PersonBillTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_billselect_belongto2345);

        // set background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The later setCancelable(true) takes effect, so the dialog can still be cancelled with
        // back or by touching outside it.
        setCancelable(false);

        // layout params
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        // getSize gives the display size in pixels, so outside landscape the window spans the full
        // width.
        d.getSize(size);
        lp.width = size.x;
        Configuration mConfiguration = mContext.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            // In landscape the full width is replaced by 490 dp converted through Utils.dip2px.
            lp.width = Utils.dip2px(mContext,490.0f);
        }
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        getWindow().setDimAmount(0.5f);
        getWindow().getAttributes().windowAnimations = R.style.animate_dialog_belongto2345;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setDismiss(dismissListener);


        // The options are looked up by id name, and the three labels map to positions 0, 1 and 2,
        // matching the activity's dateType values.
        tvTime1 = (TextView) findViewById(Utils.getId(mContext, "bill_time_text1"));
        tvTime2 = (TextView) findViewById(Utils.getId(mContext, "bill_time_text2"));
        tvTime3 = (TextView) findViewById(Utils.getId(mContext, "bill_time_text3"));
        tvTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, and only then is the listener told which range was
                // picked.
                dismiss();
                if (selectListener != null) {
                    selectListener.selectItemPosition(0,"最近7天");
                }
            }
        });
        tvTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (selectListener != null) {
                    selectListener.selectItemPosition(1,"最近30天");
                }
            }
        });
        tvTime3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (selectListener != null) {
                    selectListener.selectItemPosition(2,"最近90天");
                }
            }
        });
    }

    private void selectCheck(boolean selectBrowserMode) {
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dismissListener != null)
            dismissListener.onDismiss(this);
    }
}
