/*
 * Shows the auto-login progress layout as a child page inside MainDialogFragment and resizes that
 * parent's dialog window to a 1.75:1 box that fits the screen. Sizing runs once the activity is
 * created and again each time the page is shown. When the page is hidden, the parent is asked to
 * size the window for its own content. This page owns no window of its own, and sizing here starts
 * no animation.
 */
package com.elnezo.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.annotation.Nullable;

import com.elnezo.util.Utils;

public class ProgressFragment extends BaseFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the parent's dialog exists, also when the activity is recreated.
        initHeightAndWidth();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_auto_login"), container, false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Both branches cast the parent to MainDialogFragment, so this page works only when it is
        // added as that fragment's child.
        if (hidden) {
            MainDialogFragment fragment = (MainDialogFragment) getParentFragment();
            fragment.initHeightAndWidth();
        } else {
            initHeightAndWidth();
        }
        super.onHiddenChanged(hidden);
    }


    private void initHeightAndWidth() {

        Configuration configuration = getActivity().getResources().getConfiguration();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //相当于是限制dialog的宽高在屏幕的许可范围内

        int width = 0;
        int height = 0;
        // In landscape at 2340x1080 (ratio about 2.17, at least 1.75), height = 1080 * 14/42 = 360
        // and width = 630. At 1600x1200 the width branch gives width = 1600 * 14/36 = 622 and
        // height = 355.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //如果屏幕比例大于or等于1.75:1，则按照1.75：1来；否则按照设定的宽高比
            if ((float) dm.widthPixels / dm.heightPixels >= 1.75f) {
                height = (int) (dm.heightPixels * ((float) 14 / 42));
                width = (int) (height * 1.75f);

            } else {
                width = (int) (dm.widthPixels * ((float) 14 / 36));
                height = (int) (width / 1.75f);

            }
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait at 1080x2340 the width branch runs: width = 1080 * 14/24 = 630 and
            // height = 630 / 1.75 = 360. Any other orientation value keeps both at 0.
            if ((float) dm.widthPixels / dm.heightPixels >= 1.75f) {
                height = (int) (dm.heightPixels * ((float) 14 / 63));
                width = (int) (height * 1.75f);
            } else {
                width = (int) (dm.widthPixels * ((float) 14 / 24));
                height = (int) (width / 1.75f);

            }
        }
        // Writes the size into the parent's window, not into this fragment's, so the parent's
        // dialog must exist when this runs.
        MainDialogFragment fragment = (MainDialogFragment) getParentFragment();
        fragment.getDialog().getWindow().setLayout(width, height);
    }

    //缩小动画
    public void ScaleInAnimation(View view) {
        // Shrinks the given view from full size to zero about its centre over 500 ms on an
        // accelerating curve. The caller chooses which view is animated.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //设置插值器
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        scaleAnimation.setInterpolator(accelerateInterpolator);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setDuration(500);

        view.startAnimation(animationSet);
    }

}
