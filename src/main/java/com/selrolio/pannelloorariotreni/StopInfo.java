package com.selrolio.pannelloorariotreni;

import java.io.Serializable;

/**
 * Data holder for one train stop. It is Serializable so it can be placed in an Intent or Bundle.
 * Every String field is null until its setter runs.
 */
public class StopInfo implements Serializable {

    private String trainNumber;
    private String track;
    private int status;
    private String departureTime;
    private String delay;
    private String platform;
    private String notes;
    private boolean suppressed;
    private boolean secondary;
    private boolean highlighted;//with this we have some departures colored yellow
    private String destinationStation;
    private String viaStation;

    public String getViaStation() {
        return viaStation;
    }

    public String getDestinationStation() {
        return destinationStation;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * TrainRowView calls equalsIgnoreCase on this value, so it must be set before a row is built
     * for a status 0 train.
     */
    public String getDelay() {
        return delay;
    }

    /**
     * Returns the track field, which is set through setTrack. The trainNumber field is read
     * through getTrainNumber2.
     */
    public String getTrainNumber() {
        return track;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTrainNumber2() {
        return trainNumber;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Defaults to false until setPinned is called.
     */
    private boolean pinned;

    public boolean isPinned() {
        return pinned;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setViaStation(String viaStation) {
        this.viaStation = viaStation;
    }

    public void setDestinationStation(String destinationStation) {
        this.destinationStation = destinationStation;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * In TrainRowView, status 0 selects the coloured, clickable layout. Any other value takes the
     * grey/yellow branch.
     */
    public void setStatus(int status){
        this.status=status;
    }

    // Names the stop-alarm service (ServiceupdateSveglia) and the widget service use for the same
    // fields, filled from tratteCanvas as TrainStopsTask / RouteStopsTask fill them: id in notes,
    // stazione in trainNumber, last in suppressed, first in pinned, platforms in destination and
    // via station, HH:mm times in departureTime and delay, epoch times in platform (scheduled)
    // and track (actual), stazioneCorrente in highlighted.
    public void setId(String id) {
        this.notes = id;
    }

    public void setStationName(String stationName) {
        this.trainNumber = stationName;
    }

    public void setLast(boolean last) {
        this.suppressed = last;
    }

    public void setFirst(boolean first) {
        this.pinned = first;
    }

    public void setScheduledPlatform(String scheduledPlatform) {
        this.destinationStation = scheduledPlatform;
    }

    public void setActualPlatform(String actualPlatform) {
        this.viaStation = actualPlatform;
    }

    public String getDeparturePlatform() {
        return viaStation;
    }

    public void setScheduledTimestamp(String scheduledTimestamp) {
        this.platform = scheduledTimestamp;
    }

    public void setScheduledTime(String scheduledTime) {
        this.departureTime = scheduledTime;
    }

    public void setActualTime(String actualTime) {
        this.delay = actualTime;
    }

    public void setActualTimestamp(String actualTimestamp) {
        this.track = actualTimestamp;
    }

    public void setCurrentStation(boolean currentStation) {
        this.highlighted = currentStation;
    }

    public boolean isCurrentStop() {
        return highlighted;
    }

    // Italo page (ItaloPageTask): a stop already passed has no link and is marked secondary; a
    // suppressed ("soppressa") stop is a cancelled one.
    public boolean isReached() {
        return secondary;
    }

    public boolean isCancelled() {
        return suppressed;
    }

}
