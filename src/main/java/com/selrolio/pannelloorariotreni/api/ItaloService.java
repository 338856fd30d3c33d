package com.selrolio.pannelloorariotreni.api;

import f.a.q;

import l.s.o;

public interface ItaloService {

        /**
         * The {codeTrain} placeholder must keep the same name as the parameter tag.
         */
        @l.s.d_2("/it/treno/{codeTrain}")
            q<String> getTrain(@o("codeTrain") String codeTrain);
}
