/*
 * Holds a trip-calculation result: a list of Soluzione solutions plus origin and destination
 * strings, filled by Gson from the "soluzioni", "origine" and "destinazione" keys and handed
 * between Android components as a Parcelable. Parceling is delegated both ways to
 * PaperParcelCalcolaViaggio. writeToParcel forwards to its static writer and CREATOR is its
 * creator, so the order of the parceled fields is defined only in that class.
 */
package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CalcolaViaggio implements Parcelable {

    @com.google.gson.annotations.SerializedName("soluzioni")
    @com.google.gson.annotations.Expose
    private List<Soluzione> solutions;
    @com.google.gson.annotations.SerializedName("origine")
    @com.google.gson.annotations.Expose
    private String origin;
    @com.google.gson.annotations.SerializedName("destinazione")
    @com.google.gson.annotations.Expose
    private String destination;

    public static final Parcelable.Creator<CalcolaViaggio> CREATOR = PaperParcelCalcolaViaggio.CREATOR;

    public String getDestination() {
        return destination;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Returns the stored list itself rather than a copy. It is null when the JSON had no
     * "soluzioni" key and no setter has run.
     */
    public List<Soluzione> getSolutions(){
        return solutions;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setSolutions(List<Soluzione> solutions) {
        this.solutions = solutions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PaperParcelCalcolaViaggio.writeToParcel(this, dest, flags);
    }

    @Override
    public int describeContents() {
        // No special contents, such as file descriptors, are flagged for this object.
        return 0;
    }
}
