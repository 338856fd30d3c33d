package com.selrolio.pannelloorariotreni.api;

import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;

import f.a.q;

import l.s.o;

public interface TrenitaliaService
{


    @l.s.d_2("/viaggiatrenonew/resteasy/viaggiatreno/cercaNumeroTrenoTrenoAutocomplete/{train}")
    q<String> searchTrainNumber(@o("train") String train);

    @l.s.d_2("/viaggiatrenonew/resteasy/viaggiatreno/autocompletaStazione/{part}")
    q<String> autocompleteStation(@o("part") String part);

    /**
     * The last segment carries date and hour already joined by the repository. Each name in braces
     * must match its parameter tag.
     */
    @l.s.d_2("/viaggiatrenonew/resteasy/viaggiatreno/soluzioniViaggioNew/{codp}/{codd}/{dataFormattedAndhour}")
    q<CalcolaViaggio> searchSolutions(
            @o("codp") String codp,
            @o("codd") String codd,
            @o("dataFormattedAndhour") String dataFormattedAndhour);





}
