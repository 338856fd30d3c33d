package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.api.TrenitaliaService;

/**
 * Each get resolves retrofitProvider, which is the Viaggia provider in DaggerAppComponent, then
 * asks AppModule for the service. DaggerAppComponent wraps this factory with e.b.b_2.a.
 */
public final class TrenitaliaServiceFactory implements e.b.c_2<TrenitaliaService> {
  private final AppModule module;

  private final g.a.a<l.n> retrofitProvider;

  public TrenitaliaServiceFactory(AppModule module, g.a.a<l.n> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TrenitaliaService get() {
    return provideTrenitaliaService(module, retrofitProvider.get());
  }

  public static TrenitaliaServiceFactory create(AppModule module,
      g.a.a<l.n> retrofitProvider) {
    return new TrenitaliaServiceFactory(module, retrofitProvider);
  }

  /**
   * Static so the module call can be used without a factory.
   */
  public static TrenitaliaService provideTrenitaliaService(AppModule instance, l.n retrofit) {
    return e.b.g_2.c(instance.provideTrenitaliaService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
