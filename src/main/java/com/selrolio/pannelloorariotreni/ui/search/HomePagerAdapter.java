/*
 * Feeds five home tabs to a view pager, with a fixed page order of search, map, news, booking and
 * contact. The constructor creates one fragment per page and stores them in a list.
 * instantiateItem overwrites each entry with the instance the base adapter actually returns, so
 * getItem always reads the fragment that is attached for that position. Any position outside 0 to
 * 4 in getItem returns the search tab.
 */
package com.selrolio.pannelloorariotreni.ui.search;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import com.selrolio.pannelloorariotreni.ui.booking.BookingFragment;
import com.selrolio.pannelloorariotreni.ui.contact.ContactFragment;
import com.selrolio.pannelloorariotreni.ui.custom.CachedFragmentPagerAdapter;
import com.selrolio.pannelloorariotreni.ui.map.MapFragment;
import com.selrolio.pannelloorariotreni.ui.news.NewsFragment;

public class HomePagerAdapter extends CachedFragmentPagerAdapter {
    /**
     * This must equal the number of fragments added in the constructor, because getItem and
     * instantiateItem index the list with positions below this count.
     */
    private final int pageCount = 5;

    private final ArrayList<HomeTabFragment> homeFragments;

    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        homeFragments = new ArrayList<>();

        homeFragments.add(new SearchFragment());
        homeFragments.add(new MapFragment());
        homeFragments.add(new NewsFragment());
        homeFragments.add(new BookingFragment());
        homeFragments.add(new ContactFragment());
    }

    /**
     * After recreation the pager hands back the fragments the manager restored; they replace the
     * unused new ones, so getItem (read by MainNewActivity's Back) gives the page on screen.
     */
    @Override
    public Object instantiateItem(android.view.ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // The cast requires every fragment the base adapter returns to be a HomeTabFragment.
        homeFragments.set(position, (HomeTabFragment) fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        switch (position) {
            case 0:
                return homeFragments.get(0);
            case 1:
                return homeFragments.get(1);
            case 2:
                return homeFragments.get(2);
            case 3:
                return homeFragments.get(3);
            case 4:
                return homeFragments.get(4);
            // An out-of-range position such as 7 falls back to the first page instead of throwing.
            default:
                return homeFragments.get(0);
        }
    }
}
