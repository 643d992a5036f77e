/*
 * Builds one PrivilegeLevelFragment page per PrivilegeLevelConfig for a ViewPager, giving each
 * page the shared nowLevel and its own config. With no setter, the list is fixed once the adapter
 * is constructed.
 */
package com.elnezo.honor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnezo.honor.bean.PrivilegeLevelConfig;
import com.elnezo.honor.fragment.PrivilegeLevelFragment;

import java.util.List;

public class PrivilegePagerAdapter extends FragmentStatePagerAdapter {

    private List<PrivilegeLevelConfig> honorPrivilegeList;
    private int nowLevel;

    public PrivilegePagerAdapter(@NonNull FragmentManager fm, List<PrivilegeLevelConfig> honorPrivilegeList, int nowLevel) {
        super(fm);
        this.honorPrivilegeList = honorPrivilegeList;
        this.nowLevel = nowLevel;
    }

    public PrivilegePagerAdapter(@NonNull FragmentManager fm, int behavior, List<PrivilegeLevelConfig> honorPrivilegeList, int nowLevel) {
        super(fm, behavior);
        this.honorPrivilegeList = honorPrivilegeList;
        this.nowLevel = nowLevel;
    }

    /**
     * These two constructors leave the list null, so getCount returns 0 and the pager shows no
     * pages; nowLevel stays 0.
     */
    public PrivilegePagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public PrivilegePagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount minus 1, so it indexes the list directly.
        PrivilegeLevelConfig config = honorPrivilegeList.get(position);
        return PrivilegeLevelFragment.newInstance(nowLevel, config);
    }

    @Override
    public int getCount() {
        return honorPrivilegeList != null ? honorPrivilegeList.size() : 0;
    }
}
