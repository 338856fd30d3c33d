/*
 * Bridges AppModule.provideViaggiaRetrofit into Dagger's Provider interface so the Viaggia
 * Retrofit is built on demand from the client provider.
 */
package com.selrolio.pannelloorariotreni.di;

import okhttp3.OkHttpClient;

/**
 * Each get resolves okHttpClientProvider and builds the Viaggia instance through the module.
 * DaggerAppComponent wraps this factory with DoubleCheck.provider.
 */
public final class ViaggiaRetrofitFactory implements dagger.internal.Factory<retrofit2.Retrofit> {
  private final AppModule module;

  private final javax.inject.Provider<OkHttpClient> okHttpClientProvider;

  public ViaggiaRetrofitFactory(AppModule module, javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public retrofit2.Retrofit get() {
    // Each get builds a new Retrofit with fresh converter factories; the outer DoubleCheck keeps
    // later gets on the first one.
    return provideViaggiaRetrofit(module, okHttpClientProvider.get());
  }

  public static ViaggiaRetrofitFactory create(AppModule module,
      javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    return new ViaggiaRetrofitFactory(module, okHttpClientProvider);
  }

  /**
   * Static path for a caller already holding a client; a null from the module becomes a
   * NullPointerException with this message.
   */
  public static retrofit2.Retrofit provideViaggiaRetrofit(AppModule instance, OkHttpClient okHttpClient) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideViaggiaRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
