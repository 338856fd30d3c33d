/*
 * Wraps ItaloService so callers can look up a train by code and get the response body as an RxJava
 * Single<String>.
 */
package com.selrolio.pannelloorariotreni.api;

import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

public final class ItaloRepository {

    private final ItaloService italoService;


    public ItaloRepository(ItaloService italoService) {
        Intrinsics.checkParameterIsNotNull( italoService, "italoService");
        this.italoService = italoService;
    }

    public final Single<String> getTrainInfo(String trainCode) {
        // A null code throws here at once, before any request is built.
        Intrinsics.checkParameterIsNotNull( trainCode, "trainCode");
        return italoService.getTrain(trainCode);
    }
}
