package com.selrolio.pannelloorariotreni.di;

import okhttp3.OkHttpClient;

/**
 * Each get resolves okHttpClientProvider and builds the Italo instance through the module.
 * DaggerAppComponent wraps this factory with e.b.b_2.a.
 */
public final class ItaloRetrofitFactory implements e.b.c_2<l.n> {
  private final AppModule module;

  private final g.a.a<OkHttpClient> okHttpClientProvider;

  public ItaloRetrofitFactory(AppModule module, g.a.a<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public l.n get() {
    return provideItaloRetrofit(module, okHttpClientProvider.get());
  }

  public static ItaloRetrofitFactory create(AppModule module,
      g.a.a<OkHttpClient> okHttpClientProvider) {
    return new ItaloRetrofitFactory(module, okHttpClientProvider);
  }

  /**
   * Static so it works without a factory instance.
   */
  public static l.n provideItaloRetrofit(AppModule instance, OkHttpClient okHttpClient) {
    return e.b.g_2.c(instance.provideItaloRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
