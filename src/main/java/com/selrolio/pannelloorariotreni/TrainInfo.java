package com.selrolio.pannelloorariotreni;

import android.os.Parcel;
import android.os.Parcelable;

// "Dettaglio" di un treno
public class TrainInfo implements Parcelable {
	
	/**
	 * Parcelable detail of one train. Fields are written and read in one fixed order, so adding or
	 * moving a field means changing writeToParcel and the Parcel constructor together.
	 */
	private String trainCode;
	private String trainType;
	private String origin;
	private String destination;
	private String departureTime;
	private String arrivalTime;
	private String delayText;
	private String statusText;
	private boolean cancelled;
	private boolean delayed;
	private String platform;
	private int delayMinutes;
	
	public String getStatusText() {
		return statusText;
	}

	public String getDelayText() {
		return delayText;
	}

	public String getPlatform() {
		return platform;
	}

	public String getOrigin() {
		return origin;
	}

	public String getDestination() {
		return destination;
	}

	public String getTrainCode() {
		return trainCode;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}
	
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	
	public void setDelayText(String delayText) {
		this.delayText = delayText;
	}
	
	public void setTrainType(String trainType) {
		this.trainType = trainType;
	}
	
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	public void setDelayed(boolean delayed) {
		this.delayed = delayed;
	}
	
	public void setTrainCode(String trainCode) {
		this.trainCode = trainCode;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	// Names the tracking service (Serviceupdatetreno) uses for the same fields, filled from the
	// same board JSON as StazioneActivity: numeroTreno, categoria, compNumeroTreno,
	// destinazione/origine, compOrario*, binarioProgrammato*, binarioEffettivo*, ritardo,
	// codOrigine, nonPartito.
	public String getTrainId() {
		return trainCode;
	}

	public String getDelay() {
		return arrivalTime;
	}

	public void setTrainNumber(String trainNumber) {
		this.trainCode = trainNumber;
	}

	public void setCategory(String category) {
		this.trainType = category;
	}

	public void setFullTrainNumber(String fullTrainNumber) {
		this.origin = fullTrainNumber;
	}

	public void setEndStation(String endStation) {
		this.destination = endStation;
	}

	public void setScheduledTime(String scheduledTime) {
		this.departureTime = scheduledTime;
	}

	public void setScheduledPlatform(String scheduledPlatform) {
		this.delayText = scheduledPlatform;
	}

	public void setActualPlatform(String actualPlatform) {
		this.statusText = actualPlatform;
	}

	public void setDelay(String delay) {
		this.arrivalTime = delay;
	}

	public void setOriginCode(String originCode) {
		this.platform = originCode;
	}

	public void setNotDeparted(boolean notDeparted) {
		this.delayed = notDeparted;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this returns 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trainCode);
		dest.writeString(trainType);
		dest.writeString(origin);
		dest.writeString(destination);
		dest.writeString(departureTime);
		dest.writeString(arrivalTime);
		dest.writeString(delayText);
		dest.writeString(statusText);
		// Booleans travel as one byte, 1 for true and 0 for false. Reading treats any non-zero
		// byte as true.
		dest.writeByte((byte) (cancelled ? 1 : 0));
		dest.writeByte((byte) (delayed ? 1 : 0));
		dest.writeString(platform);
		dest.writeInt(delayMinutes);
	}
	
	/**
	 * Android finds this field by the name CREATOR to rebuild instances, so renaming it breaks
	 * unparcelling.
	 */
	public static final Parcelable.Creator<TrainInfo> CREATOR =
			new Parcelable.Creator<TrainInfo>() {
						public TrainInfo createFromParcel(Parcel in) {
							return new TrainInfo(in);
						}
						public TrainInfo[] newArray(int size) {
							return new TrainInfo[size];
						}
					};
					
					public TrainInfo(){
						 
					}
					
					/**
					 * Reads in exactly the order writeToParcel writes. A mismatch shifts every
					 * later field.
					 */
					private TrainInfo(Parcel in) {
						trainCode=in.readString();
						trainType=in.readString();
						origin=in.readString();
						destination=in.readString();
						departureTime=in.readString();
						arrivalTime=in.readString();
						delayText=in.readString();
						statusText=in.readString();
						cancelled=(in.readByte()!=0);
						delayed=(in.readByte()!=0);
						platform=in.readString();
						delayMinutes=in.readInt();
					}
					
					
}
