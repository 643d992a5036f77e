/*
 * Shows one honor badge. It loads the icon from its arguments, or a default drawable when there is
 * none, and shows a lock overlay unless the current level has reached the badge's level.
 * newInstance packs the values into the argument bundle, onCreate reads them, and onCreateView
 * builds the view from them.
 */
package com.elnezo.honor.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.elnezo.R;
import com.elnezo.account.floating.image.ImageLoader;
import com.elnezo.util.Utils;

/**
 * 荣誉勋章
 *
 */
public class HonorLevelFragment extends Fragment {
    public static String ARG_NOW_LEVEL = "param0";
    public static String ARG_HONOR_LEVEL = "param1";
    public static String ARG_ICON = "param2";
    private int nowLevel;
    private int honorLevel;
    private String icon;

    public HonorLevelFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt gives 0 for a missing key, so a missing level reads as 0.
            nowLevel = args.getInt(ARG_NOW_LEVEL);
            honorLevel = args.getInt(ARG_HONOR_LEVEL);
            icon = args.getString(ARG_ICON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_honor_level"),
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_honor_logo);
        LinearLayoutCompat ll_lock_bg = (LinearLayoutCompat) view.findViewById(R.id.ll_lock_bg);

        // The default bitmap is shown directly when there is no icon, and is otherwise passed to
        // the loader together with the icon. The cast needs the resource to be a bitmap drawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(Utils.getDrawable(getContext(), "xunzhang_default"));

        if (icon == null || icon.equals("")) {
            iv_logo.setImageBitmap(bitmapDrawable.getBitmap());
        } else {
            // Hands the icon string, target view and default bitmap to ImageLoader.
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO, getContext()).loadImage
                    (icon, iv_logo , true, bitmapDrawable.getBitmap());
        }
        // Unlocked when the current level has reached the badge level, except when both are 0.
        // Example: now 3, honor 2 hides the lock; 0 and 0 shows it; 2 and 5 shows it.
        if (nowLevel >= honorLevel && (nowLevel != 0 || honorLevel != 0)) {
            ll_lock_bg.setVisibility(View.GONE);
        } else {
            ll_lock_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Use this factory so the values survive fragment recreation through the argument bundle.
     */
    public static HonorLevelFragment newInstance(int nowLevel, int honorLevel, String icon) {
        HonorLevelFragment fragment = new HonorLevelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NOW_LEVEL, nowLevel);
        args.putInt(ARG_HONOR_LEVEL, honorLevel);
        args.putString(ARG_ICON, icon);
        fragment.setArguments(args);
        return fragment;
    }
}
