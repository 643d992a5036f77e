/*
 * Shows the auto-login progress layout in its own titleless dialog and sizes that dialog's window
 * to a 1.75:1 box that fits the current screen. The window is sized when the view is inflated and
 * again whenever the fragment is shown. When it is hidden, the parent MainDialogFragment is asked
 * to resize the shared window for its own content instead. Each sizing pass also starts a 500 ms
 * shrink animation on the dialog's decor view before it sets the new layout.
 */
package com.elnezo.account;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elnezo.util.Utils;

@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style resource is looked up by name at runtime, so a style named "dialog" must exist
        // in the app's resources.
        setStyle(DialogFragment.STYLE_NO_TITLE, Utils.getStyle(getActivity().getApplicationContext(), "dialog"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View progressView = inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_auto_login"), container, false);
        initHeightAndWidth();
        return progressView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The parent must be a MainDialogFragment; any other parent, or none, makes the cast or
        // the call fail.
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
        // Only landscape and portrait set a size; any other orientation value leaves both at 0,
        // and the window is laid out as 0 by 0.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            //如果屏幕比例大于or等于1.75:1，则按照1.75：1来；否则按照设定的宽高比
            if ((float) dm.widthPixels / dm.heightPixels >= 1.75f) {
                height = (int) (dm.heightPixels * ((float) 14 / 42));
                width = (int) (height * 1.75f);

            } else {
                // Narrower screens are bounded by width: at 1600x1200, width = 1600 * 14/36 = 622
                // and height = 622 / 1.75 = 355 after truncation.
                width = (int) (dm.widthPixels * ((float) 14 / 36));
                height = (int) (width / 1.75f);

            }
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            if ((float) dm.widthPixels / dm.heightPixels >= 1.75f) {
                height = (int) (dm.heightPixels * ((float) 14 / 63));
                width = (int) (height * 1.75f);
            } else {
                // At 1080x2340 in portrait, width = 1080 * 14/24 = 630 and height = 630 / 1.75 =
                // 360, the same box as the wide landscape example.
                width = (int) (dm.widthPixels * ((float) 14 / 24));
                height = (int) (width / 1.75f);

            }
        }
        //动画
        ScaleInAnimation(getDialog().getWindow().getDecorView());//getDecorView表示dialog窗口的顶层视图

        Log.e("jj", "fefe");


        getDialog().getWindow().setLayout(width, height);


    }

    //缩小动画
    public void ScaleInAnimation(View view) {
        // Scales both axes from full size to zero about the view's centre. No fill-after is set,
        // so the view is drawn at full size again once the run ends.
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
