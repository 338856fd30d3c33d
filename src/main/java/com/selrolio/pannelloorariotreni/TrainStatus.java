/*
 * Carries one train's running status as display strings: the endpoints, scheduled and actual
 * departure and arrival, delay, last detection time and station, and train number. It implements
 * Serializable, so a filled instance can go wherever a Serializable value is accepted. Each field
 * has a getter and a setter, and five extra setters write into the same fields under other names.
 */
package com.selrolio.pannelloorariotreni;

import java.io.Serializable;

public class TrainStatus implements Serializable {

    /**
     * TrainStatusTask stores times and delay with JSON null shown as "N/A". Origin, destination,
     * last station and train number keep the raw text.
     */
    private String origin;
    private String destination;
    private String scheduledDeparture;
    private String actualDeparture;
    private String scheduledArrival;
    private String actualArrival;
    private String delay;
    private String lastDetectionTime;
    private String lastStation;
    private String trainNumber;

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getLastStation() {
        return lastStation;
    }

    public String getLastDetectionTime() {
        return lastDetectionTime;
    }

    public String getActualArrival() {
        return actualArrival;
    }

    public String getScheduledArrival() {
        return scheduledArrival;
    }

    public String getActualDeparture() {
        return actualDeparture;
    }

    public String getScheduledDeparture() {
        return scheduledDeparture;
    }

    public String getDelay() {
        return delay;
    }

    public String getDestination() {
        return destination;
    }

    public String getOrigin() {
        return origin;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setLastStation(String lastStation) {
        this.lastStation = lastStation;
    }

    public void setLastDetectionTime(String lastDetectionTime) {
        this.lastDetectionTime = lastDetectionTime;
    }

    public void setActualArrival(String actualArrival) {
        this.actualArrival = actualArrival;
    }

    public void setScheduledArrival(String scheduledArrival) {
        this.scheduledArrival = scheduledArrival;
    }

    public void setActualDeparture(String actualDeparture) {
        this.actualDeparture = actualDeparture;
    }

    public void setScheduledDeparture(String scheduledDeparture) {
        this.scheduledDeparture = scheduledDeparture;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    // Names ServiceupdateSveglia uses for the same fields (as TrainStatusTask fills them).
    public void setOriginDepartureTime(String originDepartureTime) {
        // Writes scheduledDeparture, the same field as setScheduledDeparture, so whichever setter
        // runs last wins.
        this.scheduledDeparture = originDepartureTime;
    }

    public void setOriginActualDepartureTime(String originActualDepartureTime) {
        // Writes actualDeparture, which getActualDeparture reads back.
        this.actualDeparture = originActualDepartureTime;
    }

    public void setDestinationArrivalTime(String destinationArrivalTime) {
        // The two arrival aliases write scheduledArrival and actualArrival, which
        // getScheduledArrival and getActualArrival return.
        this.scheduledArrival = destinationArrivalTime;
    }

    public void setDestinationActualArrivalTime(String destinationActualArrivalTime) {
        this.actualArrival = destinationActualArrivalTime;
    }

    public void setLastDetectionStation(String lastDetectionStation) {
        // Writes lastStation, the field getLastStation reads.
        this.lastStation = lastDetectionStation;
    }
}
