/*
 * Declares the injector for MainNewActivity; its Builder takes the activity through seedInstance
 * and then builds the subcomponent.
 */
package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.MainNewActivity;

public abstract interface MainNewActivitySubcomponent extends dagger.android.AndroidInjector<MainNewActivity> {
   public abstract static class Builder extends dagger.android.AndroidInjector.Builder<MainNewActivity> {
   }
}
