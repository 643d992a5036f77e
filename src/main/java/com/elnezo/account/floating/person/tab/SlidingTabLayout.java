/*
 * Builds one equal-width tab per title and ties the tabs to a ViewPager in both directions. A tap
 * calls setCurrentItem, and the pager's onPageSelected marks that tab by recolouring its title and
 * showing its underline. Each tab is a FrameLayout whose child 0 is the title row (the TextView,
 * then the dot) and whose child 1 is the underline. selectTab, titleOf and dotOf find views by
 * these indices, so createTab must keep that order. setViewPager must run before showDot, hideMsg
 * or any tap.
 */
package com.elnezo.account.floating.person.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elnezo.util.Utils;

import java.util.List;

/**
 * Tab strip over a ViewPager: one tab per title, a tap turns the pager to it, the current page's
 * tab is marked (coloured title and underline), and each tab can show a small red dot.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int COLOR_SELECTED = Color.parseColor("#FD7054");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    /**
     * Holds the tabs; a tab's child index equals its pager page index.
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    /**
     * Only one extra listener is kept. A later addCustomOnPageChangeListener call replaces it, and
     * null stops the forwarding.
     */
    private ViewPager.OnPageChangeListener mCustomListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the scroll view's width when the tabs would be
        // narrower, so the weighted tabs share the full width.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager, List<String> titles) {
        mViewPager = viewPager;
        // Clears the old tabs, but a pager listener added by an earlier call stays attached; each
        // call adds another.
        mTabStrip.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Width 0 with weight 1 splits the strip evenly; with three titles, each tab gets a
            // third.
            mTabStrip.addView(createTab(i, titles.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mCustomListener != null) {
                    mCustomListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mCustomListener != null) {
                    mCustomListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mCustomListener != null) {
                    mCustomListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Marks the pager's current page now, because onPageSelected only fires on later changes.
        selectTab(viewPager.getCurrentItem());
    }

    public void addCustomOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mCustomListener = listener;
    }

    /**
     * position must be an existing tab index; otherwise getChildAt returns null and the lookup
     * throws a NullPointerException.
     */
    public void showDot(int position) {
        dotOf(position).setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        dotOf(position).setVisibility(View.GONE);
    }

    /** A tab: [title][dot] centred, with the underline at the bottom. */
    private View createTab(final int position, String title) {
        Context context = getContext();
        LinearLayout titleRow = new LinearLayout(context);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleRow.addView(titleView);
        View dot = new View(context);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        dot.setVisibility(View.GONE);
        // A 6dp dot converted to pixels for this screen, pinned to the top of the row so it sits
        // beside the title's upper edge.
        int dotSize = Utils.dip2px(context, 6);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        dotParams.gravity = Gravity.TOP;
        titleRow.addView(dot, dotParams);

        View underline = new View(context);
        // Every underline is drawn in the selected colour; selectTab only toggles its visibility.
        underline.setBackgroundColor(COLOR_SELECTED);

        FrameLayout tab = new FrameLayout(context);
        tab.addView(titleRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tab.addView(underline, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 2), Gravity.BOTTOM));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only moves the pager; the tab is marked when the pager reports the page
                // through onPageSelected.
                mViewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            FrameLayout tab = (FrameLayout) mTabStrip.getChildAt(i);
            boolean selected = i == position;
            titleOf(i).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            // Child 1 of the tab is the underline; INVISIBLE hides it on unselected tabs.
            tab.getChildAt(1).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private TextView titleOf(int position) {
        return (TextView) titleRowOf(position).getChildAt(0);
    }

    private View dotOf(int position) {
        return titleRowOf(position).getChildAt(1);
    }

    private LinearLayout titleRowOf(int position) {
        return (LinearLayout) ((FrameLayout) mTabStrip.getChildAt(position)).getChildAt(0);
    }
}
