/*
 * Declares the injector for DetailTrenoActivity; its Builder is seeded with the activity and then
 * builds the subcomponent.
 */
package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.DetailTrenoActivity;

public interface DetailTrenoActivitySubcomponent extends dagger.android.AndroidInjector<DetailTrenoActivity> {
    public static abstract class Builder extends dagger.android.AndroidInjector.Builder<DetailTrenoActivity> {
    }
}
