/*
 * A Gson target for a train-schedule payload whose keys are capitalized, such as "TrainNumber" and
 * "TrainStops". The class exposes only getters, so its values come from deserialization by
 * reflection and nothing in this class changes them afterwards.
 */
package com.selrolio.pannelloorariotreni.model;

/**
 * Fields are null until Gson fills them from the matching JSON keys.
 */
public class TrainScheduleResponse {

    @com.google.gson.annotations.SerializedName("TrainSchedule")
    @com.google.gson.annotations.Expose
    private TrainSchedule trainSchedule;
    @com.google.gson.annotations.SerializedName("TrainNumber")
    @com.google.gson.annotations.Expose
    private String trainNumber;
    @com.google.gson.annotations.SerializedName("BoardingInfo")
    @com.google.gson.annotations.Expose
    private String boardingInfo;
    @com.google.gson.annotations.SerializedName("DestinationInfo")
    @com.google.gson.annotations.Expose
    private String destinationInfo;
    @com.google.gson.annotations.SerializedName("TrainStops")
    @com.google.gson.annotations.Expose
    private java.util.List<TrainStop> trainStops;

    public TrainSchedule getTrainSchedule() {
        return trainSchedule;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getBoardingInfo() {
        return boardingInfo;
    }

    public String getDestinationInfo() {
        return destinationInfo;
    }

    /**
     * Hands back the stored list itself, so a caller that edits it also changes this response.
     */
    public java.util.List<TrainStop> getTrainStops() {
        return trainStops;
    }
}
