/*
 * Adapts DatabaseModule.provideAppDb to Dagger's Provider interface, deferring the Room build
 * until a get call.
 */
package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.db.AppDb;

/**
 * Each get asks applicationProvider for the application and builds a database through the module.
 * DaggerAppComponent wraps this factory with DoubleCheck.provider.
 */
public final class DatabaseModule_ProvideAppDbFactory implements dagger.internal.Factory<AppDb> {
  private final DatabaseModule module;

  private final javax.inject.Provider<ApplicationClass> applicationProvider;

  public DatabaseModule_ProvideAppDbFactory(DatabaseModule module,
      javax.inject.Provider<ApplicationClass> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppDb get() {
    // Without the outer DoubleCheck, each get would build a new Room database instance.
    return provideAppDb(module, applicationProvider.get());
  }

  public static DatabaseModule_ProvideAppDbFactory create(DatabaseModule module,
      javax.inject.Provider<ApplicationClass> applicationProvider) {
    return new DatabaseModule_ProvideAppDbFactory(module, applicationProvider);
  }

  /**
   * Static so a caller with an application in hand can skip the provider; checkNotNull turns a
   * null from the module into a NullPointerException carrying this message.
   */
  public static AppDb provideAppDb(DatabaseModule instance, ApplicationClass app) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideAppDb(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
