/*
 * Bridges AppModule.provideItaloService into Dagger's Provider interface, turning the Italo
 * Retrofit into an ItaloService on demand.
 */
package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.api.ItaloService;

/**
 * Each get resolves retrofitProvider, then asks AppModule for the service. DaggerAppComponent
 * wraps this factory with DoubleCheck.provider.
 */
public final class ItaloServiceFactory implements dagger.internal.Factory<ItaloService> {
  private final AppModule module;

  private final javax.inject.Provider<retrofit2.Retrofit> retrofitProvider;

  public ItaloServiceFactory(AppModule module, javax.inject.Provider<retrofit2.Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ItaloService get() {
    // In DaggerAppComponent retrofitProvider is italoRetrofitProvider, so the service is created
    // by the Retrofit that uses the default Gson.
    return provideItaloService(module, retrofitProvider.get());
  }

  public static ItaloServiceFactory create(AppModule module, javax.inject.Provider<retrofit2.Retrofit> retrofitProvider) {
    return new ItaloServiceFactory(module, retrofitProvider);
  }

  /**
   * Static path for callers that already have a Retrofit; checkNotNull rejects a null service with
   * a NullPointerException.
   */
  public static ItaloService provideItaloService(AppModule instance, retrofit2.Retrofit retrofit) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideItaloService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
