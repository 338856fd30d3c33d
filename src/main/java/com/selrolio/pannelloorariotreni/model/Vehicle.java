/*
 * Describes one leg of a travel solution with ten strings. Seven of them (origin, destination,
 * times, category, category description, train number) are read by Gson from annotated keys.
 * Status, delay and platform carry no Gson annotations and start as empty strings. Times and delay
 * are also plain Strings, so any parsing or arithmetic happens in callers. Parceling is delegated
 * to PaperParcelVehicle, which writes all ten fields, including the three unannotated ones.
 */
package com.selrolio.pannelloorariotreni.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Vehicle implements Parcelable {

    @com.google.gson.annotations.SerializedName("origine")
    @com.google.gson.annotations.Expose
    private String origin;
    @com.google.gson.annotations.SerializedName("destinazione")
    @com.google.gson.annotations.Expose
    private String destination;
    @com.google.gson.annotations.SerializedName("orarioPartenza")
    @com.google.gson.annotations.Expose
    private String departureTime;
    @com.google.gson.annotations.SerializedName("orarioArrivo")
    @com.google.gson.annotations.Expose
    private String arrivalTime;
    @com.google.gson.annotations.SerializedName("categoria")
    @com.google.gson.annotations.Expose
    private String category;
    @com.google.gson.annotations.SerializedName("categoriaDescrizione")
    @com.google.gson.annotations.Expose
    private String categoryDescription;
    @com.google.gson.annotations.SerializedName("numeroTreno")
    @com.google.gson.annotations.Expose
    private String trainNumber;

    /**
     * Because of these "" defaults, the three getters return an empty string rather than null
     * until a setter runs. The seven annotated fields have no initializer and stay null when their
     * key is absent.
     */
    private String status = "";
    private String delay = "";
    private String platform = "";

    public static final Parcelable.Creator<Vehicle> CREATOR = PaperParcelVehicle.CREATOR;

    public String getPlatform() {
        return platform;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public String getDelay() {
        return delay;
    }

    public String getDestination() {
        return destination;
    }

    public String getTrainNumber(){
        return trainNumber;
    }

    public String getArrivalTime(){
        return arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getOrigin() {
        return origin;
    }

    public String getStatus() {
        return status;
    }

    /**
     * These setters accept null, which replaces the empty-string default, and the matching getter
     * then returns null.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Forwards to PaperParcelVehicle so that the field order is defined in one place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PaperParcelVehicle.writeToParcel(this, dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
