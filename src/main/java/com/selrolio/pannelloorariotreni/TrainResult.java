/*
 * Plain holder for one train search hit, with no validation. Setters fill the station, train,
 * status, time and index data, and getters read it back.
 */
package com.selrolio.pannelloorariotreni;

public class TrainResult {

	public String getStatus() {
		return status;
	}

	public String getStationName() {
		return stationName;
	}

	public String getStationCode() {
		return stationCode;
	}

	public String getTrainCode() {
		return trainCode;
	}

	public String getTrainDescription() {
		return trainDescription;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getResultIndex() {
		return resultIndex;
	}

	// 0 = Trenitalia, 1 = Italo: the same value as getResultIndex().
	public int getType() {
		return resultIndex;
	}

	// The origin station name, stored in trainDescription.
	public String getOrigin() {
		return trainDescription;
	}

	public void setStatus(String status) {
		this.status=status;
	}

	public void setStationName(String stationName) {
		this.stationName=stationName;
	}

	public void setStationCode(String stationCode) {
		this.stationCode=stationCode;
	}

	public void setTrainCode(String trainCode) {
		this.trainCode=trainCode;
	}

	public void setTrainDescription(String trainDescription) {
		this.trainDescription=trainDescription;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp=timestamp;
	}

	public void setResultIndex(int resultIndex) {
		this.resultIndex=resultIndex;
	}
	
	/**
	 * The String fields start null, and timestamp and resultIndex start at 0, until their setters
	 * run.
	 */
	private String status;
	private String stationName;
	private String stationCode;
	private String trainCode;
	private String trainDescription;
	private long timestamp;
	private int resultIndex;
}
