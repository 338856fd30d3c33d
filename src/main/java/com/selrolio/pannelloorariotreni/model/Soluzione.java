/*
 * Represents one travel solution: a duration string and the list of Vehicle legs that make it up,
 * read by Gson from the "durata" and "vehicles" keys. Parceling is delegated to
 * PaperParcelSoluzione, which writes the duration before the vehicles.
 */
package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Soluzione implements Parcelable {

    @com.google.gson.annotations.SerializedName("durata")
    @com.google.gson.annotations.Expose
    private String duration;
    @com.google.gson.annotations.SerializedName("vehicles")
    @com.google.gson.annotations.Expose
    private List<Vehicle> vehicles;

    public static final Parcelable.Creator<Soluzione> CREATOR = PaperParcelSoluzione.CREATOR;

    public String getDuration() {
        return duration;
    }

    /**
     * Returns the stored list itself, not a copy. It is null when the JSON omitted "vehicles" and
     * no setter has run.
     */
    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PaperParcelSoluzione.writeToParcel(this, dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
