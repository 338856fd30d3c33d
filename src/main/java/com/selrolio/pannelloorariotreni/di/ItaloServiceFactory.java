package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.api.ItaloService;

/**
 * Each get resolves retrofitProvider, then asks AppModule for the service. DaggerAppComponent
 * wraps this factory with e.b.b_2.a.
 */
public final class ItaloServiceFactory implements e.b.c_2<ItaloService> {
  private final AppModule module;

  private final g.a.a<l.n> retrofitProvider;

  public ItaloServiceFactory(AppModule module, g.a.a<l.n> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ItaloService get() {
    return provideItaloService(module, retrofitProvider.get());
  }

  public static ItaloServiceFactory create(AppModule module, g.a.a<l.n> retrofitProvider) {
    return new ItaloServiceFactory(module, retrofitProvider);
  }

  /**
   * Static so the module call can be used without building a factory.
   */
  public static ItaloService provideItaloService(AppModule instance, l.n retrofit) {
    return e.b.g_2.c(instance.provideItaloService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
