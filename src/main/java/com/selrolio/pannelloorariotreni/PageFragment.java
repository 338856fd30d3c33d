/*
 * Inflates one of six tab-page layouts picked by the integer "page" argument. onCreate reads the
 * index once and onCreateView uses it. Indexes 0 to 5 map to main_tabpage_1 to main_tabpage_6, and
 * any other value falls back to the first page.
 */
package com.selrolio.pannelloorariotreni;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageFragment extends androidx.fragment.app.Fragment {

    /**
     * Stays 0 when the fragment has no arguments bundle, so an unconfigured fragment shows the
     * first page.
     */
    private int pageIndex;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            pageIndex=getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        // Example: page 3 inflates main_tabpage_4, and page 9 or -1 reaches default and inflates
        // main_tabpage_1. Passing attachToRoot false leaves adding the view to the fragment
        // manager.
        switch (pageIndex) {
            case 0:
                view=inflater.inflate(R.layout.main_tabpage_1,container,false);
                break;
            case 1:
                view=inflater.inflate(R.layout.main_tabpage_2,container,false);
                break;
            case 2:
                view=inflater.inflate(R.layout.main_tabpage_3,container,false);
                break;
            case 3:
                view=inflater.inflate(R.layout.main_tabpage_4,container,false);
                break;
            case 4:
                view=inflater.inflate(R.layout.main_tabpage_5,container,false);
                break;
            case 5:
                view=inflater.inflate(R.layout.main_tabpage_6,container,false);
                break;
            default:
                view=inflater.inflate(R.layout.main_tabpage_1,container,false);
                break;
        }
        return view;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }
}
