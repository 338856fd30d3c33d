/*
 * Declares three Retrofit GET calls under one REST path prefix. Each argument fills a path
 * segment, not a query parameter, and Retrofit URL-encodes it.
 */
package com.selrolio.pannelloorariotreni.api;

import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;

import io.reactivex.Single;

import retrofit2.http.Path;

public interface TrenitaliaService
{


    @retrofit2.http.GET("/viaggiatrenonew/resteasy/viaggiatreno/cercaNumeroTrenoTrenoAutocomplete/{train}")
    Single<String> searchTrainNumber(@Path("train") String train);

    @retrofit2.http.GET("/viaggiatrenonew/resteasy/viaggiatreno/autocompletaStazione/{part}")
    Single<String> autocompleteStation(@Path("part") String part);

    /**
     * The third segment carries date and hour already joined by the caller. The body is parsed
     * into CalcolaViaggio by the Retrofit instance's converter, while the other two calls return
     * plain text.
     */
    @retrofit2.http.GET("/viaggiatrenonew/resteasy/viaggiatreno/soluzioniViaggioNew/{codp}/{codd}/{dataFormattedAndhour}")
    Single<CalcolaViaggio> searchSolutions(
            @Path("codp") String codp,
            @Path("codd") String codd,
            @Path("dataFormattedAndhour") String dataFormattedAndhour);





}
