/*
 * Supplies the fragments for the home screen's ViewPager tabs and keeps a map from position to
 * each fragment currently instantiated, so the host can reach a live tab. getItem builds a new
 * fragment for a position, while instantiateItem and destroyItem keep the map in step with what
 * the pager holds.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selroren.raksaclaim2.fragment.NewHomeFragment;
import com.selroren.raksaclaim2.fragment.NewMyPolicyTabFragment;
import com.selroren.raksaclaim2.fragment.ProfileTabFragment;
import com.selroren.raksaclaim2.fragment.ProgressMainMenuClaimFragment;

public class NewHomeAdapter extends FragmentPagerAdapter {
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    Context mContext;
    int mTotalTabs;

    public NewHomeAdapter(Context mContext, FragmentManager fm, int mTotalTabs) {
        super(fm);
        this.mContext = mContext;
        this.mTotalTabs = mTotalTabs;

    }

    @Override
    public Fragment getItem(int position) {

        Log.d("homeAdapter", position+"");
        // Positions 0 to 2 map to home, policy and claim progress; 3 and any higher position fall
        // to the profile fragment, so a mTotalTabs above 4 repeats that tab.
        switch (position) {
            case 0:
                return new NewHomeFragment();
            case 1:
                return new NewMyPolicyTabFragment();
            case 2:
                return new ProgressMainMenuClaimFragment();
            default:
                return new ProfileTabFragment();
        }
    }

    @Override
    public int getCount() {
        return mTotalTabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reuses a fragment already in the FragmentManager or calls getItem;
        // recording the result here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position that is not instantiated or has been destroyed.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

}
