package com.elnezo.account.floating.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the floating menu's pages. It tells a host that implements BackHandledInterface which
 * page is current, and calls onViewVisible each time the page is shown: as the pager's current
 * page, on its first show in a plain transaction, and when it is shown again after a hide.
 */
public abstract class BackHandledFragment extends Fragment {

    public interface BackHandledInterface {
        void setSelectedFragment(BackHandledFragment selectedFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /**
     * A pager's hint can come before the view exists; onActivityCreated then makes the call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onViewVisible();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && !isHidden()) {
            onViewVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onViewVisible();
        }
    }

    /** Called when the page is shown to the user. */
    protected void onViewVisible() {
    }
}
