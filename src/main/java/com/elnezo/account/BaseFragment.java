/*
 * Base fragment that ties its view's visibility to the fragment's hidden state and can size its
 * root view as a dialog for the current screen. initHeightAndWidthIsNeed needs both getActivity
 * and getView to be non-null, so it must run after the view exists. MobileCountDownFragment calls
 * it from onActivityCreated.
 */
package com.elnezo.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Default width-to-height ratio and screen fractions. initHeightAndWidthIsNeed replaces them
     * for screens under 1080 pixels high, and the change stays on this instance.
     */
    private float defaultDialogWdithAndHeightRatio_land = 1.28f;
    private float defaultDialogWdithRatio_land = 0.5925926f;
    private float defaultDialogHeightRatio_land = 0.75f;

    private float defaultDialogWdithAndHeightRatio_port = 1.28f;
    private float defaultDialogWdithRatio_port = 0.9f;
    private float defaultDialogHeightRatio_port = 0.46296296f;

    public BaseFragment() {
        super();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        View view = getView();
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden fragment takes no layout space.
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Permission results are dropped unless a subclass overrides this.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Worked example for landscape 1920x1080: 1920/1080≈1.78 ≥ 1.28, so width =
     * (int)(1080*0.75)=810, times 1.28 = 1036. For landscape 1280x720 the smaller ratios apply:
     * (int)(720*0.7777778)=560, times 800/700 = 640. For portrait 1080x1920: 0.5625 < 1.28, so
     * width = 1080*0.9 = 972.
     */
    public void initHeightAndWidthIsNeed(){
        Configuration mConfiguration = getActivity().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        if (metric.heightPixels < 1080) {
            defaultDialogWdithAndHeightRatio_land = 800F/700;
            defaultDialogWdithRatio_land = 0.5925926f;
            defaultDialogHeightRatio_land = 0.7777778f;
            defaultDialogWdithAndHeightRatio_port = 800F/700;
            defaultDialogWdithRatio_port = 0.8888889f;
            defaultDialogHeightRatio_port = 0.5185185f;
        }

        //自适应屏幕大小
        int width = 0;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            if (metric.widthPixels / (float)metric.heightPixels >= defaultDialogWdithAndHeightRatio_land) {
                width  = (int) ((int) (metric.heightPixels * defaultDialogHeightRatio_land) * defaultDialogWdithAndHeightRatio_land);
            } else {
                width  = (int) (metric.widthPixels * defaultDialogWdithRatio_land);
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (metric.widthPixels / (float)metric.heightPixels >= defaultDialogWdithAndHeightRatio_port) {
                width  = (int) ((int) (metric.heightPixels * defaultDialogHeightRatio_port) * defaultDialogWdithAndHeightRatio_port);
            } else {
                width  = (int) (metric.widthPixels * defaultDialogWdithRatio_port);
            }
        }

        // Changes the view's current LayoutParams in place. If the orientation is neither
        // landscape nor portrait, width stays 0.
        getView().getLayoutParams().width = width;
    }


}
