/*
 * Bridges AppModule.provideTrenitaliaService into Dagger's Provider interface, so the service is
 * created from a Retrofit when get is called.
 */
package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.api.TrenitaliaService;

/**
 * Each get resolves retrofitProvider, which is the Viaggia provider in DaggerAppComponent, then
 * asks AppModule for the service. DaggerAppComponent wraps this factory with DoubleCheck.provider.
 */
public final class TrenitaliaServiceFactory implements dagger.internal.Factory<TrenitaliaService> {
  private final AppModule module;

  private final javax.inject.Provider<retrofit2.Retrofit> retrofitProvider;

  public TrenitaliaServiceFactory(AppModule module, javax.inject.Provider<retrofit2.Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TrenitaliaService get() {
    // The service comes from the Retrofit whose Gson honours only @Expose fields, as set up in
    // provideViaggiaRetrofit.
    return provideTrenitaliaService(module, retrofitProvider.get());
  }

  public static TrenitaliaServiceFactory create(AppModule module,
      javax.inject.Provider<retrofit2.Retrofit> retrofitProvider) {
    return new TrenitaliaServiceFactory(module, retrofitProvider);
  }

  /**
   * Static path for a caller already holding a Retrofit; a null service from the module becomes a
   * NullPointerException with this message.
   */
  public static TrenitaliaService provideTrenitaliaService(AppModule instance, retrofit2.Retrofit retrofit) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideTrenitaliaService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
