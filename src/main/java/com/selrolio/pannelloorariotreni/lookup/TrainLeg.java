package com.selrolio.pannelloorariotreni.lookup;

/**
 * One train of a travel solution as SolutionSearchTask reads it from the journey answer: its
 * stations, times, category and number, plus the station where the traveller changes onto it.
 */
public class TrainLeg {
	private String origin, destination, arrivalTime, departureTime, categoryDescription, trainNumber, category, transferStation;

	public String getOrigin() {
		return origin;
	}

	public String getDestination() {
		return destination;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setTransferStation(String transferStation) {
		this.transferStation = transferStation;
	}
}
