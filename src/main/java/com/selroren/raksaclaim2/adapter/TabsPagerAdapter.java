/*
 * Holds a changeable set of ViewPager pages as three lists kept in step by index: the fragments,
 * their tab titles and a numeric id for each. addFragment and removeFragment change all three
 * lists at the same index and then notify the pager. getItemId gives each fragment an id that
 * stays with it after removals, so FragmentPagerAdapter does not take a new fragment at a reused
 * index for an old one. getItemPosition reports POSITION_NONE for fragments no longer listed, so
 * the pager drops their pages.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<Long> mPositionId = new ArrayList<>();
    private long lastPositionId = 0;

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Returns -1 when no fragment has been added.
     */
    public int getLastIndex(){
        return mFragmentList.size() -1;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);

        // Ids start at 1 and each add takes the highest id so far plus one. Adding three fragments
        // gives ids 1, 2, 3. Removing index 1 leaves 1, 3, and the next add gets 4. Once the list
        // is emptied, numbering carries on from the highest id handed out so far.
        mPositionId.add(lastPositionId + 1);

        lastPositionId = mPositionId.get(mPositionId.size() - 1);
        notifyDataSetChanged();
    }

    public void removeFragment(int position) {
        // The fragment is handed to destroyItem while it is still in the list, before the three
        // lists shrink; a position past the end throws IndexOutOfBoundsException from
        // mFragmentList.get.
        destroyItem(null, position, mFragmentList.get(position));
        mFragmentList.remove(position);
        mFragmentTitleList.remove(position);
        mPositionId.remove(position);
        notifyDataSetChanged();
    }

    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments that are still listed get the superclass answer, which keeps the page where it
        // is.
        int index = mFragmentList.indexOf(object);
        if (index >= 0)
            return super.getItemPosition(object);
        else
            return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public long getItemId(int position) {
        return mPositionId.get(position);
    }

    /**
     * Returns the backing list itself, so pages should still be added and removed through
     * addFragment and removeFragment to keep the three lists the same length.
     */
    public List<Fragment> getFragmentList(){
        return mFragmentList;
    }
}
