/*
 * Supplies the app's networking objects: one OkHttpClient with timeouts, logging and a disk cache,
 * then two Retrofit instances built on that client, each turned into its service interface. The
 * provide methods keep no state and take their inputs as parameters. Sharing one client between
 * the two Retrofits therefore relies on the caller passing the same one, as DaggerAppComponent
 * does through DoubleCheck.
 */
package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.api.ItaloService;
import com.selrolio.pannelloorariotreni.api.TrenitaliaService;
import com.selrolio.pannelloorariotreni.resource.MemoryLimit;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AppModule {

    /**
     * Delegates to the public, non-final createOkHttpClient, so a subclass can change the client
     * while this final method stays fixed.
     */
    public final OkHttpClient provideOkHttpClient(ApplicationClass app) {
        return createOkHttpClient(app);
    }

    public final Retrofit provideViaggiaRetrofit(OkHttpClient okHttpClient) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("http://www.viaggiatreno.it");
        builder.client(okHttpClient);
        // Retrofit tries converter factories in the order added, so scalar bodies such as String
        // go to ScalarsConverterFactory before Gson sees them.
        builder.addConverterFactory(ScalarsConverterFactory.create());
        // Only this builder receives the configured instance from gson(); the Italo builder calls
        // GsonConverterFactory.create() without one.
        builder.addConverterFactory(GsonConverterFactory.create(gson()));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return builder.build();
    }

    public final TrenitaliaService provideTrenitaliaService(Retrofit retrofit) {
        return retrofit.create(TrenitaliaService.class);
    }

    private final Gson gson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        return gsonBuilder.create();
    }

    private final Interceptor loggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs request and response lines, headers and bodies for every call through the
        // client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

    public final Retrofit provideItaloRetrofit(OkHttpClient okHttpClient) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://italoinviaggio.italotreno.it");
        builder.client(okHttpClient);
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return builder.build();
    }

    public final ItaloService provideItaloService(
            Retrofit retrofit) {
        return retrofit.create(ItaloService.class);
    }

    public OkHttpClient createOkHttpClient(ApplicationClass app) {
        // Builds a new client and Cache on each call; the read timeout is three times the connect
        // and write timeouts. Cache's second argument is its maximum size in bytes.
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
