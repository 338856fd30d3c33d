package com.selrolio.pannelloorariotreni.api;

import f.a.q;

import h.z.d.j_2;

public final class ItaloRepository {

    private final ItaloService italoService;


    public ItaloRepository(ItaloService italoService) {
        j_2.c( italoService, "italoService");
        this.italoService = italoService;
    }

    /**
     * Hands trainCode to the service unchanged, with no trimming or encoding here.
     */
    public final q<String> getTrainInfo(String trainCode) {
        j_2.c( trainCode, "trainCode");
        return italoService.getTrain(trainCode);
    }
}
