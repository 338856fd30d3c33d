/*
 * Parcels a Vehicle as ten strings in a fixed sequence: origin, destination, departure time,
 * arrival time, category, category description, train number, status, delay and platform.
 * writeToParcel produces that sequence, and the creator consumes it positionally before copying
 * each value into a new Vehicle through its setters. The two lists must stay aligned one for one,
 * so a new field has to be added at the same position in both methods.
 */
package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import paperparcel.internal.StaticAdapters;

final class PaperParcelVehicle {

    static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle> (){
        @Override
        public Vehicle createFromParcel(Parcel in) {
            // Each read returns the next string in the order written by writeToParcel. Reordering
            // only these lines would, for example, put the delay into the status field.
            String origin = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String destination = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String departureTime = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String arrivalTime = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String category = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String categoryDescription = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String trainNumber = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String status = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String delay = StaticAdapters.STRING_ADAPTER.readFromParcel(in);
            String platform = StaticAdapters.STRING_ADAPTER.readFromParcel(in);

            // Created with the no-argument constructor, so status, delay and platform start as
            // empty strings. The setters below then replace them with the parceled values.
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
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getOrigin(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getDestination(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getDepartureTime(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getArrivalTime(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getCategory(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getCategoryDescription(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getTrainNumber(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getStatus(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getDelay(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(target.getPlatform(), dest, flags);
    }
}
