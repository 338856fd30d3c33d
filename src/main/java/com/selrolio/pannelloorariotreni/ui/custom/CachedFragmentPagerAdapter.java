package com.selrolio.pannelloorariotreni.ui.custom;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.a.d_2;
import androidx.fragment.a.i_2;
import androidx.fragment.a.o;

/**
 * Keeps its own map of fragments by position next to the base adapter.
 */
public abstract class CachedFragmentPagerAdapter extends o {
    // Fragments currently instantiated by the pager, by position.
    private SparseArray<d_2> fragments = new SparseArray<d_2>();

    public CachedFragmentPagerAdapter(i_2 fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // Entries are added in g and removed in a, so a position is mapped only between those two
        // calls; a second g at the same position replaces the entry.
        fragments.remove(position);
        super.a(container, position, object);
    }

    @Override
    public Object g(ViewGroup container, int position) {
        d_2 fragment = (d_2) super.g(container, position);
        fragments.put(position, fragment);
        return fragment;
    }
}
