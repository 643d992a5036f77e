/*
 * Supplies a pager with one fragment per tab title; getItem builds a new fragment each time the
 * pager asks for a page.
 */
package com.elnezo.account.floating.person;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnezo.account.floating.fragment.CustomerServiceFragment;
import com.elnezo.account.floating.fragment.EventFragment;
import com.elnezo.account.floating.fragment.GiftFragment;
import com.elnezo.account.floating.fragment.VoucherFragment;

import java.util.List;

/**
 * The page count follows tabTitles, but content is fixed by position: 0 voucher, 1 event, 2 gift,
 * 3 customer service. Any later position gets an empty Fragment.
 */
public class PersonTabPageAdapter extends FragmentStatePagerAdapter {
    private List<String> tabTitles;

    public PersonTabPageAdapter(FragmentManager fm, List<String> tabTitles) {
        super(fm);
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new VoucherFragment();
                break;
            case 1:
                fragment = new EventFragment();
                break;
            case 2:
                fragment = new GiftFragment();
                break;
            case 3:
                fragment = new CustomerServiceFragment(false);
                break;
        }
        if (fragment == null) {
            fragment = new Fragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A list with more than four titles gives the extra pages empty Fragments; a null list
        // throws here.
        return tabTitles.size();
    }

    /**
     * Left empty, so the superclass never removes a page's fragment or saves its state when the
     * page leaves the pager. Pages stay in the FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
