package com.selroren.raksaclaim2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the progress screen with their tab titles. Both lists are the caller's and share
 * indexes: titles.get(i) names fragments.get(i).
 */
public class ProgressViewPagerAdapter extends FragmentPagerAdapter {
    private final List<String> fragmentTitleList;
    private final List<Fragment> fragmentList;

    public ProgressViewPagerAdapter(FragmentManager fm, List<String> fragmentTitleList, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentTitleList = fragmentTitleList;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
