/*
 * Feeds a fragment pager with pages from a static fragment list and titles from a fixed two-entry
 * array. addFragments replaces the whole list and notifies the pager to rebuild.
 */
package com.pelvorio.mp4.video.downloader.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TAB_TITLES = new String[]{"Video", "Audio"};
    /**
     * Static, so every instance shares it: a second adapter's addFragments replaces the pages of
     * the first.
     */
    private static List<Fragment> TAB_FRAGMENT = new ArrayList<>();
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    public void addFragments(List<Fragment> fragmentList) {
        TAB_FRAGMENT.clear();
        TAB_FRAGMENT.addAll(fragmentList);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return TAB_FRAGMENT.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for positions 0 and 1; a third fragment would make this throw
        // ArrayIndexOutOfBoundsException.
        return TAB_TITLES[position];
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list, not the title array.
        return TAB_FRAGMENT.size();
    }
}
