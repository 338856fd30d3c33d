/*
 * Bridges AppModule.provideItaloRetrofit into Dagger's Provider interface so the Italo Retrofit is
 * built on demand from the client provider.
 */
package com.selrolio.pannelloorariotreni.di;

import okhttp3.OkHttpClient;

/**
 * Each get resolves okHttpClientProvider and builds the Italo instance through the module.
 * DaggerAppComponent wraps this factory with DoubleCheck.provider.
 */
public final class ItaloRetrofitFactory implements dagger.internal.Factory<retrofit2.Retrofit> {
  private final AppModule module;

  private final javax.inject.Provider<OkHttpClient> okHttpClientProvider;

  public ItaloRetrofitFactory(AppModule module, javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public retrofit2.Retrofit get() {
    // In DaggerAppComponent the client provider is the DoubleCheck-cached one it shares with
    // ViaggiaRetrofitFactory, so both Retrofits get one client.
    return provideItaloRetrofit(module, okHttpClientProvider.get());
  }

  public static ItaloRetrofitFactory create(AppModule module,
      javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    return new ItaloRetrofitFactory(module, okHttpClientProvider);
  }

  /**
   * Static path for a caller already holding a client; a null from the module becomes a
   * NullPointerException with this message.
   */
  public static retrofit2.Retrofit provideItaloRetrofit(AppModule instance, OkHttpClient okHttpClient) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideItaloRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
