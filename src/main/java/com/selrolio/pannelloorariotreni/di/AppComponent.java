/*
 * Declares the root injector for ApplicationClass; its Builder collects the application and an
 * AppModule, and DaggerAppComponent supplies the implementation.
 */
package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ApplicationClass;

public abstract interface AppComponent extends dagger.android.AndroidInjector<ApplicationClass> {
   public abstract static interface Builder {
      public abstract AppComponent.Builder application(ApplicationClass application);

      public abstract AppComponent.Builder appModule(AppModule appModule);

      public abstract AppComponent build();
   }
}
