/*
 * Hands a fixed array of fragments to a pager, where the page count is the array's length and each
 * position returns the fragment at that index, so positions run from 0 to length minus one.
 */
package org.telsafen.telsafen.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragmentsPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;

    public FragmentsPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm, fragments.length);

        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        if (fragments == null)
            return 0;

        return fragments.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
}
