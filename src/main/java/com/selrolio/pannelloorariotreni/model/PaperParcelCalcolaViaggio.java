/*
 * Reads and writes a CalcolaViaggio to an Android Parcel as three values in a fixed order: the
 * solution list, then origin, then destination. A Parcel is read positionally, so writeToParcel
 * and createFromParcel must keep the same order. If origin and destination were swapped in only
 * one of the two methods, every round trip would silently swap them.
 */
package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import paperparcel.TypeAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

final class PaperParcelCalcolaViaggio {

    static final TypeAdapter<Soluzione> solutionAdapter = new ParcelableAdapter<>(null);
    /**
     * A list adapter built on an element adapter for Soluzione. Both are static and shared by
     * every read and write of a CalcolaViaggio.
     */
    static final TypeAdapter<List<Soluzione>> solutionListAdapter = new paperparcel.internal.ListAdapter<>(solutionAdapter);

    static final Parcelable.Creator<CalcolaViaggio> CREATOR = new Parcelable.Creator<CalcolaViaggio> (){
        @Override
        public CalcolaViaggio createFromParcel(Parcel in) {
            // Read with the nullable helper to pair with the writeNullable call in writeToParcel.
            // The list comes first, before the two strings.
            List<Soluzione> solutions = Utils.readNullable(in, PaperParcelCalcolaViaggio.solutionListAdapter);
            String origin = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String destination = StaticAdapters.STRING_ADAPTER.readFromParcel(in);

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
        Utils.writeNullable(target.getSolutions(), dest, flags, PaperParcelCalcolaViaggio.solutionListAdapter);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getOrigin(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getDestination(), dest, flags);
    }

}
