package com.elnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The privilege pager of the honor page. It sits in a ScrollView, where a ViewPager would get no
 * height of its own, so it takes the height of its tallest page (the grid of privilege cards).
 */
public class HonorSafeViewPager extends SafeViewPager {

    public HonorSafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
