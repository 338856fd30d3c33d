package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import k.a;
import k.b.b_2;
import k.b.c_2;
import k.b.d_2;

/**
 * Read order must mirror write order: duration, then vehicles. Swapping one side corrupts the
 * nested Vehicle list.
 */
final class PaperParcelSoluzione {

    static final a<Vehicle> vehicleAdapter = new b_2<>(null);
    static final a<List<Vehicle>> vehicleListAdapter = new k.b.a<>(vehicleAdapter);

    static final Parcelable.Creator<Soluzione> CREATOR = new Parcelable.Creator<Soluzione> (){
        @Override
        public Soluzione createFromParcel(Parcel in) {
            String duration = c_2.a.b(in);
            List<Vehicle> vehicles = d_2.a(in, PaperParcelSoluzione.vehicleListAdapter);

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
        c_2.a.a(target.getDuration(), dest, flags);
        // Each Vehicle in the list is written through vehicleListAdapter, which wraps
        // vehicleAdapter.
        d_2.b(target.getVehicles(), dest, flags, PaperParcelSoluzione.vehicleListAdapter);
    }
}
