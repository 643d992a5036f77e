/*
 * Builds one HonorLevelFragment page per medal for a ViewPager, giving each page the shared
 * nowLevel together with that medal's level and icon. The pager calls getCount and then getItem
 * for each position; a null list gives zero pages.
 */
package com.elnezo.honor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnezo.honor.bean.HonorSeasonInfo;
import com.elnezo.honor.fragment.HonorLevelFragment;

import java.util.List;

public class HonorPagerAdapter extends FragmentStatePagerAdapter {

    private List<HonorSeasonInfo.Medal> medalList;
    private int nowLevel;

    /**
     * nowLevel is the same for every page; only the medal differs by position.
     */
    public HonorPagerAdapter(@NonNull FragmentManager fm, List<HonorSeasonInfo.Medal> medalList, int nowLevel) {
        super(fm);
        this.medalList = medalList;
        this.nowLevel = nowLevel;
    }

    public HonorPagerAdapter(@NonNull FragmentManager fm, int behavior, List<HonorSeasonInfo.Medal> medalList, int nowLevel) {
        super(fm, behavior);
        this.medalList = medalList;
        this.nowLevel = nowLevel;
    }

    /**
     * Replaces the list without notifying the pager, so callers need notifyDataSetChanged for the
     * page count to change.
     */
    public void setMedalList(List<HonorSeasonInfo.Medal> medalList) {
        this.medalList = medalList;
    }

    /**
     * These two constructors leave medalList null, so getCount is 0 until setMedalList supplies a
     * list, and nowLevel stays 0.
     */
    public HonorPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public HonorPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount minus 1, so it indexes the list directly.
        HonorSeasonInfo.Medal medal = medalList.get(position);
        return HonorLevelFragment.newInstance(nowLevel, medal.getLevel(), medal.getIcon());
    }

    @Override
    public int getCount() {
        return medalList == null ? 0 : medalList.size();
    }
}
