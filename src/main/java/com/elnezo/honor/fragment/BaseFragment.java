/*
 * Shows or hides fragment content when the fragment becomes visible or hidden, for example in a
 * pager. It turns setUserVisibleHint calls and lifecycle events into onViewVisible and
 * onViewInVisible callbacks, and onViewFirstVisible runs once for each created view. The view and
 * saved state are captured in onViewCreated and cleared in onDestroyView, so a recreated view gets
 * its first-visible callback again. A visibility change is passed down to child fragments: visible
 * BaseFragment children are marked waiting when the parent hides, and only those children are
 * shown again when the parent returns.
 */
package com.elnezo.honor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * Stays true until onViewVisible has run onViewFirstVisible, and reset() sets it back to true.
     */
    protected boolean mFirstVisibleToUser = true;
    private Bundle mSavedInstanceState;
    private View mView;
    /**
     * Starts as true, so a fragment that never gets a hint, such as one not held in a pager,
     * counts as visible when onActivityCreated runs.
     */
    private boolean mIsVisibleToUser = true;
    private boolean mWaitingShowToUser; // 跟 mIsVisibleToUser 要搭配使用，意指ViewPager切换时判断fragment是waiting visible

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            // The hint can arrive before the view exists; in that case onActivityCreated makes the
            // visible call later.
            if (mView != null && isAdded()) {
                onViewVisible(LayoutInflater.from(getActivity()), mView, mSavedInstanceState, mFirstVisibleToUser);
            }
        } else {
            // Called even when no view exists yet; the default is empty.
            onViewInVisible();
        }

        if (getActivity() != null) {
            List<Fragment> childFragments = getChildFragmentManager().getFragments();
            if (null == childFragments || childFragments.size() <= 0) {
                return;
            }
            if (isVisibleToUser) { // 如果 Fragment 可见进行情况判断，通知子 Tab 变为可见或者不可见
                for (Fragment f : childFragments) {
                    if (f instanceof BaseFragment) {
                        BaseFragment baseFragment = ((BaseFragment) f);
                        // Children that were already hidden before the parent hid carry no waiting
                        // flag, so they stay hidden.
                        if (baseFragment.isAdded() && baseFragment.isWaitingShowToUser()) {//设置为false才可生效
                            baseFragment.setWaitingShowToUser(false);
                            baseFragment.setUserVisibleHint(true);
                        }
                    } else {
                        //非 BaseFragment 的子 Fragment 中，只同步 AmyFullDialogFragment 的可见状态
                        String theClassName = f.getClass().getName();
                        if (theClassName.endsWith("AmyFullDialogFragment")) {
                            f.setUserVisibleHint(isVisibleToUser);
                        }
                    }
                }
            } else {

                for (Fragment f : childFragments) {
                    if (f instanceof BaseFragment) {
                        BaseFragment baseFragment = ((BaseFragment) f);
                        // The recursive call repeats this pass for grandchildren, so the waiting
                        // flags are set at every level that was visible.
                        if (baseFragment.isAdded() && baseFragment.getVisibleToUser()) {
                            baseFragment.setWaitingShowToUser(true);//设置为true 便于下次回到当前fragment恢复调用setUserVisibleHint
                            baseFragment.setUserVisibleHint(false);
                        }
                    } else {
                        //非 BaseFragment 的子 Fragment 中，只同步 AmyFullDialogFragment 的可见状态
                        String theClassName = f.getClass().getName();
                        if (theClassName.endsWith("AmyFullDialogFragment")) {
                            f.setUserVisibleHint(isVisibleToUser);
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so setUserVisibleHint, which may fire after the view is created, can pass the view
        // to onViewVisible.
        mView = view;
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: a pager page that earlier got the hint false arrives here with mIsVisibleToUser
        // false and receives onViewInVisible instead.
        if (mIsVisibleToUser && mView != null) {
            onViewVisible(LayoutInflater.from(getActivity()), mView, mSavedInstanceState, mFirstVisibleToUser);
        } else {
            onViewInVisible();
        }
        onSupportActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing reports the fragment as not visible, whatever the current hint says.
        onViewInVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        reset();
    }

    /**
     * Clears the captured view and state so no stale view is used after destruction, and re-arms
     * the first-visible callback.
     */
    private void reset() {
        mFirstVisibleToUser = true;
        mView = null;
        mSavedInstanceState = null;
    }

    /**
     * This method is package-private, so only subclasses in this package can implement it.
     */
    abstract int getLayoutId();

    /**
     * A subclass that overrides this must call super, or onViewFirstVisible and the flag update
     * will not happen.
     */
    protected void onViewVisible(LayoutInflater inflater, View parent, Bundle savedInstanceState, boolean firstVisibleToUser) {
        if (firstVisibleToUser) {
            onViewFirstVisible(inflater, parent, savedInstanceState);
            // Cleared after the callback, so later visible calls skip it until reset().
            mFirstVisibleToUser = false;
        }
    }

    protected void onViewInVisible() {
    }

    protected void onViewFirstVisible(LayoutInflater inflater, View parent, Bundle savedInstanceState) {
    }

    public boolean getVisibleToUser() {
        return mIsVisibleToUser;
    }

    public boolean isWaitingShowToUser() {
        return mWaitingShowToUser;
    }

    public void setWaitingShowToUser(boolean waitingShowToUser) {
        mWaitingShowToUser = waitingShowToUser;
    }

    public void onSupportActivityCreated(@Nullable Bundle savedInstanceState) {

    }
}
