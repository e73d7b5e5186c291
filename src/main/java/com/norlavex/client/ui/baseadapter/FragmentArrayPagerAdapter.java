/*
 * Holds fragments in the order add is called and serves them as pager pages, page n being the nth
 * fragment added. Titles come from an optional parallel array of string ids, resolved through the
 * application context.
 */
package com.norlavex.client.ui.baseadapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.ui.KDBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over the fragments added in order, titled by string resources.
 */
public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {
    private final List<KDBaseFragment> mFragments = new ArrayList<KDBaseFragment>();
    private int[] mPageTitles;

    public FragmentArrayPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Nothing here tells the pager that the count changed, so pages are added before the pager
     * uses the adapter.
     */
    public void add(KDBaseFragment fragment) {
        mFragments.add(fragment);
    }

    /**
     * @param pageTitles string resource ids, one per page in order
     */
    public void setPageTitle(int[] pageTitles) {
        mPageTitles = pageTitles;
    }

    @Override
    public KDBaseFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mPageTitles == null) {
            return null;
        }
        // With titles set, the array needs an entry for each page, or this index runs out of
        // range.
        return MelvenixApplication.getContext().getString(mPageTitles[position]);
    }
}
