/*
 * Holds one train's number, origin, destination and ordered stops as mutable fields, filled by
 * TrainDetailTask.
 */
package com.selrolio.pannelloorariotreni;

import java.util.ArrayList;

public class TrainRoute {
    private String origin;
    /**
     * setStops stores the caller's list itself, so later changes to that list show up here.
     */
    private ArrayList<StopInfo> stops;
    private String trainNumber;
    private String destination;

    public String getOrigin() {
        return origin;
    }

    public ArrayList<StopInfo> getStops() {
        return stops;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getDestination() {
        return destination;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setStops(ArrayList<StopInfo> stops) {
        this.stops = stops;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    // ItaloPageTask stores the page's running status (third span) as the destination.
    public String getDelayStatus() {
        // Returns the destination field, so setDestination also changes what this reports.
        return destination;
    }

}
