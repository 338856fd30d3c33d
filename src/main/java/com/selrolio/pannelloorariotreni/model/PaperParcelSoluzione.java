/*
 * Parcels a Soluzione as a duration string followed by its vehicle list, using a shared Parcelable
 * adapter for the Vehicle elements. The creator reads in exactly the order that writeToParcel
 * writes, then fills a fresh Soluzione through its setters. A change to one side must be mirrored
 * on the other, or the list would be read where the string was written.
 */
package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import paperparcel.TypeAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

final class PaperParcelSoluzione {

    static final TypeAdapter<Vehicle> vehicleAdapter = new ParcelableAdapter<>(null);
    static final TypeAdapter<List<Vehicle>> vehicleListAdapter = new paperparcel.internal.ListAdapter<>(vehicleAdapter);

    static final Parcelable.Creator<Soluzione> CREATOR = new Parcelable.Creator<Soluzione> (){
        @Override
        public Soluzione createFromParcel(Parcel in) {
            String duration = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            // Read with the nullable helper to match writeNullable below. Here the list comes
            // second, unlike in CalcolaViaggio, where the list is first.
            List<Vehicle> vehicles = Utils.readNullable(in, PaperParcelSoluzione.vehicleListAdapter);

            Soluzione _result = new Soluzione();
            _result.setDuration(duration);
            _result.setVehicles(vehicles);
            return _result;
        }

        @Override
        public Soluzione[] newArray(int size) {
            return new Soluzione[size];
        }
    };

    static void writeToParcel(Soluzione target, Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getDuration(), dest, flags);
        Utils.writeNullable(target.getVehicles(), dest, flags, PaperParcelSoluzione.vehicleListAdapter);
    }
}
