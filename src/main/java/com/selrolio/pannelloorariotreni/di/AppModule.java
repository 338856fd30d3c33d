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

    public final retrofit2.Retrofit provideViaggiaRetrofit(OkHttpClient okHttpClient) {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl("http://www.viaggiatreno.it");
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
        // Only this builder receives the configured instance from gson(); the Italo builder calls
        // GsonConverterFactory.create() without one.
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson()));
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        retrofit2.Retrofit retrofit = builder.build();
        return retrofit;
    }

    public final TrenitaliaService provideTrenitaliaService(retrofit2.Retrofit retrofit) {
        Object service = retrofit.create(TrenitaliaService.class);
        return (TrenitaliaService) service;
    }

    private final com.google.gson.Gson gson() {
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        com.google.gson.Gson gson = gsonBuilder.create();
        return gson;
    }

    private final Interceptor loggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs the headers and full bodies of every request and response sent through this
        // client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

    public final retrofit2.Retrofit provideItaloRetrofit(OkHttpClient okHttpClient) {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl("https://italoinviaggio.italotreno.it");
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        retrofit2.Retrofit retrofit = builder.build();
        return retrofit;
    }

    public final ItaloService provideItaloService(
            retrofit2.Retrofit retrofit) {
        Object service = retrofit.create(ItaloService.class);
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
