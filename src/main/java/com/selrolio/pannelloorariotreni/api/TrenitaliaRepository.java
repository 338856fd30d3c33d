package com.selrolio.pannelloorariotreni.api;

import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;

import f.a.q;

import h.z.d.j_2;

public final class TrenitaliaRepository
{

    private final TrenitaliaService trenitaliaService;


    public TrenitaliaRepository(TrenitaliaService trenitaliaService) {
        j_2.c( trenitaliaService, "trenitaliaService");
        this.trenitaliaService = trenitaliaService;
    }

    public final q<String> autocompleteStation(String part) {
        j_2.c( part, "part");
        return trenitaliaService.autocompleteStation(part);
    }

    public final q<String> searchTrainNumber(String trainCode) {
        j_2.c( trainCode, "trainCode");
        return trenitaliaService.searchTrainNumber(trainCode);
    }

    public final q<CalcolaViaggio> searchSolutions(
            String codp,
            String codd,
            String hour,
            String dataFormatted) {
        // All four arguments are checked before the call. The last two are merged, so the service
        // sees three values: the date first, then the hour, with nothing between them.
        j_2.c( codp, "codp");
        j_2.c( codd, "codd");
        j_2.c( hour, "hour");
        j_2.c( dataFormatted, "dataFormatted");
        // The endpoint takes date and hour joined in a single path segment
        return trenitaliaService.searchSolutions(codp, codd,
                dataFormatted + hour);
    }



}
