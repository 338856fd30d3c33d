package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.api.ItaloService;
import com.selrolio.pannelloorariotreni.api.TrenitaliaService;
import com.selrolio.pannelloorariotreni.resource.MemoryLimit;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class AppModule {

    /**
     * This method is final but delegates to createOkHttpClient, which a subclass may override to
     * change the client.
     */
    public final OkHttpClient provideOkHttpClient(ApplicationClass app) {
        return createOkHttpClient(app);
    }

    public final l.n provideViaggiaRetrofit(OkHttpClient okHttpClient) {
        l.n.b_2 builder = new l.n.b_2();
        builder.c("http://www.viaggiatreno.it");
        builder.g(okHttpClient);
        builder.b(l.r.b.k_2.d());
        // Only this builder receives the configured instance from gson(); the Italo builder calls
        // l.r.a.a.d() without one.
        builder.b(l.r.a.a.e(gson()));
        builder.a(l.q.a.h_2.d());
        l.n retrofit = builder.e();
        return retrofit;
    }

    public final TrenitaliaService provideTrenitaliaService(l.n retrofit) {
        Object service = retrofit.d(TrenitaliaService.class);
        return (TrenitaliaService) service;
    }

    private final d.a.c.f_2 gson() {
        d.a.c.g_2 gsonBuilder = new d.a.c.g_2();
        gsonBuilder.c();
        d.a.c.f_2 gson = gsonBuilder.b();
        return gson;
    }

    private final Interceptor loggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs the headers and full bodies of every request and response sent through this
        // client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

    public final l.n provideItaloRetrofit(OkHttpClient okHttpClient) {
        l.n.b_2 builder = new l.n.b_2();
        builder.c("https://italoinviaggio.italotreno.it");
        builder.g(okHttpClient);
        builder.b(l.r.b.k_2.d());
        builder.b(l.r.a.a.d());
        builder.a(l.q.a.h_2.d());
        l.n retrofit = builder.e();
        return retrofit;
    }

    public final ItaloService provideItaloService(
            l.n retrofit) {
        Object service = retrofit.d(ItaloService.class);
        return (ItaloService) service;
    }

    /**
     * Timeouts are 10 s to connect, 10 s to write and 30 s to read. The cache lives in
     * cacheDir/OkCache, and its size in bytes comes from MemoryLimit with a factor of 0.25.
     */
    public OkHttpClient createOkHttpClient(ApplicationClass app) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor())
                .cache(new Cache(new File(app.getCacheDir(), "OkCache"),
                        MemoryLimit.INSTANCE.getMemoryLimit(app,0.25f)))
                .build();
        return client;
    }
}
