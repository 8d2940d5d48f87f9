package org.telsafen.telsafen.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.h_2;
import androidx.fragment.app.k;

/**
 * Pager adapter over a fixed array of fragments; the count passed to the superclass is fixed at
 * construction.
 */
public class FragmentsPagerAdapter extends k {
    private final Fragment[] fragments;

    public FragmentsPagerAdapter(h_2 fm, Fragment[] fragments) {
        super(fm, fragments.length);

        this.fragments = fragments;
    }

    @Override
    public int d() {
        if (fragments == null)
            return 0;

        return fragments.length;
    }

    @NonNull
    @Override
    public Fragment q(int position) {
        // Throws if position is outside the array.
        return fragments[position];
    }
}
