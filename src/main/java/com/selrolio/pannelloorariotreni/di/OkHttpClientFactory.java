/*
 * Bridges AppModule.provideOkHttpClient into Dagger's Provider interface so the client is built
 * from the application on demand.
 */
package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ApplicationClass;

import okhttp3.OkHttpClient;

/**
 * Each get fetches the application from applicationProvider and builds a client through the
 * module. DaggerAppComponent wraps this factory with DoubleCheck.provider.
 */
public final class OkHttpClientFactory implements dagger.internal.Factory<OkHttpClient> {
  private final AppModule module;

  private final javax.inject.Provider<ApplicationClass> applicationProvider;

  public OkHttpClientFactory(AppModule module, javax.inject.Provider<ApplicationClass> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call reaches createOkHttpClient and builds a new client; only the outer DoubleCheck
    // keeps later gets on the first one.
    return provideOkHttpClient(module, applicationProvider.get());
  }

  public static OkHttpClientFactory create(AppModule module,
      javax.inject.Provider<ApplicationClass> applicationProvider) {
    return new OkHttpClientFactory(module, applicationProvider);
  }

  /**
   * Static path for a caller already holding the application; a null client from the module
   * becomes a NullPointerException with this message.
   */
  public static OkHttpClient provideOkHttpClient(AppModule instance, ApplicationClass app) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideOkHttpClient(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
