package com.selrolio.pannelloorariotreni.di;

import okhttp3.OkHttpClient;

/**
 * Each get resolves okHttpClientProvider and builds the Viaggia instance through the module.
 * DaggerAppComponent wraps this factory with e.b.b_2.a.
 */
public final class ViaggiaRetrofitFactory implements e.b.c_2<l.n> {
  private final AppModule module;

  private final g.a.a<OkHttpClient> okHttpClientProvider;

  public ViaggiaRetrofitFactory(AppModule module, g.a.a<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public l.n get() {
    return provideViaggiaRetrofit(module, okHttpClientProvider.get());
  }

  public static ViaggiaRetrofitFactory create(AppModule module,
      g.a.a<OkHttpClient> okHttpClientProvider) {
    return new ViaggiaRetrofitFactory(module, okHttpClientProvider);
  }

  /**
   * Static so it works without a factory instance.
   */
  public static l.n provideViaggiaRetrofit(AppModule instance, OkHttpClient okHttpClient) {
    return e.b.g_2.c(instance.provideViaggiaRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
