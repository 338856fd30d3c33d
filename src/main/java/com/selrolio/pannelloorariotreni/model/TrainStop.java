/*
 * Read-only Italo stop that Gson fills by reflection: there are no setters or constructor, so
 * every field keeps what the JSON gave it.
 */
package com.selrolio.pannelloorariotreni.model;

/**
 * One stop of an Italo schedule (RicercaTrenoService "TrainStops" element). Times are
 * epoch milliseconds wrapped as "/Date(ms)/", or null where the stop has none.
 */
public class TrainStop {

    /**
     * Each SerializedName is the exact, case-sensitive JSON key; a key absent from the answer
     * leaves its field null, and Expose keeps the field when Gson is built to skip unannotated
     * ones.
     */
    @com.google.gson.annotations.SerializedName("StationCode")
    @com.google.gson.annotations.Expose
    private String stationCode;
    @com.google.gson.annotations.SerializedName("StationName")
    @com.google.gson.annotations.Expose
    private String stationName;
    @com.google.gson.annotations.SerializedName("DepartureTimePrevistoInfomobilit")
    @com.google.gson.annotations.Expose
    private String departureTimePrevistoInfomobilit;
    @com.google.gson.annotations.SerializedName("ArrivalTimePrevistoInfomobilit")
    @com.google.gson.annotations.Expose
    private String arrivalTimePrevistoInfomobilit;
    @com.google.gson.annotations.SerializedName("Platform")
    @com.google.gson.annotations.Expose
    private String platform;

    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    /**
     * The raw "/Date(ms)/" text is returned as is; callers must strip the wrapper and handle null.
     */
    public String getDepartureTimePrevistoInfomobilit() {
        return departureTimePrevistoInfomobilit;
    }

    public String getArrivalTimePrevistoInfomobilit() {
        return arrivalTimePrevistoInfomobilit;
    }

    public String getPlatform() {
        return platform;
    }
}
