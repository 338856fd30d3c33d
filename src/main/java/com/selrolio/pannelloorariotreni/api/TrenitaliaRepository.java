/*
 * Wraps TrenitaliaService for three lookups: station name completion, train number search and
 * journey solutions between two stations. Each method checks its arguments for null, then passes
 * them to the matching service call and returns that call's Single unchanged. The first two yield
 * raw text and the third a CalcolaViaggio.
 */
package com.selrolio.pannelloorariotreni.api;

import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;

import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

public final class TrenitaliaRepository
{

    private final TrenitaliaService trenitaliaService;


    public TrenitaliaRepository(TrenitaliaService trenitaliaService) {
        Intrinsics.checkParameterIsNotNull( trenitaliaService, "trenitaliaService");
        this.trenitaliaService = trenitaliaService;
    }

    public final Single<String> autocompleteStation(String part) {
        Intrinsics.checkParameterIsNotNull( part, "part");
        return trenitaliaService.autocompleteStation(part);
    }

    public final Single<String> searchTrainNumber(String trainCode) {
        Intrinsics.checkParameterIsNotNull( trainCode, "trainCode");
        return trenitaliaService.searchTrainNumber(trainCode);
    }

    public final Single<CalcolaViaggio> searchSolutions(
            String codp,
            String codd,
            String hour,
            String dataFormatted) {
        // All four checks run before the request, so a null argument throws and no call is made.
        // No separator is inserted when joining, so "D" and "H" become "DH"; any separator the
        // endpoint needs must already end dataFormatted or start hour.
        Intrinsics.checkParameterIsNotNull( codp, "codp");
        Intrinsics.checkParameterIsNotNull( codd, "codd");
        Intrinsics.checkParameterIsNotNull( hour, "hour");
        Intrinsics.checkParameterIsNotNull( dataFormatted, "dataFormatted");
        // The endpoint takes date and hour joined in a single path segment
        return trenitaliaService.searchSolutions(codp, codd,
                dataFormatted + hour);
    }



}
