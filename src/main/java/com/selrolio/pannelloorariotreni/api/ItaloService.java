/*
 * Declares one Retrofit GET call that puts a train code into the path.
 */
package com.selrolio.pannelloorariotreni.api;

import io.reactivex.Single;

import retrofit2.http.Path;

public interface ItaloService {

        @retrofit2.http.GET("/it/treno/{codeTrain}")
            Single<String> getTrain(@Path("codeTrain") String codeTrain);
}
