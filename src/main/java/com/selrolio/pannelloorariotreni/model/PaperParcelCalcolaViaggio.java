package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import k.a;
import k.b.b_2;
import k.b.c_2;
import k.b.d_2;

/**
 * createFromParcel must read fields in exactly the order writeToParcel writes them: solutions,
 * origin, destination. A mismatch misreads every later field.
 */
final class PaperParcelCalcolaViaggio {

    static final a<Soluzione> solutionAdapter = new b_2<>(null);
    /**
     * This list adapter wraps the element adapter, so each Soluzione is parcelled through
     * solutionAdapter.
     */
    static final a<List<Soluzione>> solutionListAdapter = new k.b.a<>(solutionAdapter);

    static final Parcelable.Creator<CalcolaViaggio> CREATOR = new Parcelable.Creator<CalcolaViaggio> (){
        @Override
        public CalcolaViaggio createFromParcel(Parcel in) {
            List<Soluzione> solutions = d_2.a(in, PaperParcelCalcolaViaggio.solutionListAdapter);
            String origin = c_2.a.b(in);
            String destination = c_2.a.b(in);

            CalcolaViaggio _result = new CalcolaViaggio();
            _result.setSolutions(solutions);
            _result.setOrigin(origin);
            _result.setDestination(destination);
            return _result;
        }

        @Override
        public CalcolaViaggio[] newArray(int size) {
            return new CalcolaViaggio[size];
        }
    };

    static void writeToParcel(CalcolaViaggio target, Parcel dest, int flags) {
        // Solutions go first; any change here must be mirrored at the matching read in CREATOR.
        d_2.b(target.getSolutions(), dest, flags, PaperParcelCalcolaViaggio.solutionListAdapter);
        c_2.a.a(target.getOrigin(), dest, flags);
        c_2.a.a(target.getDestination(), dest, flags);
    }

}
