package com.selrolio.pannelloorariotreni.ui.custom;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Keeps its own map of fragments by position next to the base adapter.
 */
public abstract class CachedFragmentPagerAdapter extends FragmentPagerAdapter {
    // Fragments currently instantiated by the pager, by position.
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public CachedFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Entries are added in instantiateItem and removed in destroyItem, so a position is mapped only between those two
        // calls; a second instantiateItem at the same position replaces the entry.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }
}
