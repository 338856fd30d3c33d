package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import k.b.c_2;

/**
 * Ten strings are read and written in one fixed order, from origin to platform. Adding, removing
 * or reordering a field must change both methods identically, or every later field shifts.
 */
final class PaperParcelVehicle {

    static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle> (){
        @Override
        public Vehicle createFromParcel(Parcel in) {
            String origin = c_2.a.b(in);
            String destination = c_2.a.b(in);
            String departureTime = c_2.a.b(in);
            String arrivalTime = c_2.a.b(in);
            String category = c_2.a.b(in);
            String categoryDescription = c_2.a.b(in);
            String trainNumber = c_2.a.b(in);
            String status = c_2.a.b(in);
            String delay = c_2.a.b(in);
            String platform = c_2.a.b(in);

            Vehicle _result = new Vehicle();
            _result.setOrigin(origin);
            _result.setDestination(destination);
            _result.setDepartureTime(departureTime);
            _result.setArrivalTime(arrivalTime);
            _result.setCategory(category);
            _result.setCategoryDescription(categoryDescription);
            _result.setTrainNumber(trainNumber);
            _result.setStatus(status);
            _result.setDelay(delay);
            _result.setPlatform(platform);
            return _result;
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    static void writeToParcel(Vehicle target, Parcel dest, int flags) {
        c_2.a.a(target.getOrigin(), dest, flags);
        c_2.a.a(target.getDestination(), dest, flags);
        c_2.a.a(target.getDepartureTime(), dest, flags);
        c_2.a.a(target.getArrivalTime(), dest, flags);
        c_2.a.a(target.getCategory(), dest, flags);
        c_2.a.a(target.getCategoryDescription(), dest, flags);
        c_2.a.a(target.getTrainNumber(), dest, flags);
        // status, delay and platform are written too, so values set after construction survive a
        // parcel round trip.
        c_2.a.a(target.getStatus(), dest, flags);
        c_2.a.a(target.getDelay(), dest, flags);
        c_2.a.a(target.getPlatform(), dest, flags);
    }
}
