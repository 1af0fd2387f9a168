/*
 * Supplies the pages of a two-tab policy screen to a ViewPager: getCount reports the tab count
 * given to the constructor, and getItem builds a new fragment for each page index the pager asks
 * for.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selroren.raksaclaim2.fragment.TabActiveMyPolicyFragment;
import com.selroren.raksaclaim2.fragment.TabExpiredMyPolicyFragment;

public class TabLayoutMyPolicyAdapter extends FragmentPagerAdapter {

    Context mContext;
    int mTotalTabs;

    public TabLayoutMyPolicyAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        mContext = context;
        mTotalTabs = totalTabs;
    }

    @Override
    public int getCount() {
        return mTotalTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("asasas",""+position);
        // Index 0 is the active-policy page and 1 the expired-policy page; FragmentPagerAdapter
        // calls getItem only for a page it has not created yet.
        switch (position) {
            case 1:
                return new TabExpiredMyPolicyFragment();
            case 0:
                return new TabActiveMyPolicyFragment();
            default:
                return null;
        }
    }
}
