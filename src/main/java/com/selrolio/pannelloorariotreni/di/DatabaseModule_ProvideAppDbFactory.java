package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.db.AppDb;

/**
 * Each get asks applicationProvider for the application and builds a database through the module.
 * DaggerAppComponent wraps this factory with e.b.b_2.a.
 */
public final class DatabaseModule_ProvideAppDbFactory implements e.b.c_2<AppDb> {
  private final DatabaseModule module;

  private final g.a.a<ApplicationClass> applicationProvider;

  public DatabaseModule_ProvideAppDbFactory(DatabaseModule module,
      g.a.a<ApplicationClass> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppDb get() {
    return provideAppDb(module, applicationProvider.get());
  }

  public static DatabaseModule_ProvideAppDbFactory create(DatabaseModule module,
      g.a.a<ApplicationClass> applicationProvider) {
    return new DatabaseModule_ProvideAppDbFactory(module, applicationProvider);
  }

  /**
   * Static, so it can be called without a factory instance.
   */
  public static AppDb provideAppDb(DatabaseModule instance, ApplicationClass app) {
    return e.b.g_2.c(instance.provideAppDb(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
