/*
 * Fragment subclass whose only added method, createContent, throws NullPointerException whenever
 * called.
 */
package com.selrolio.pannelloorariotreni;

import android.app.Fragment;

public class EmptyFragment extends Fragment {
    public void createContent() {
        throw new NullPointerException();
    }
}
