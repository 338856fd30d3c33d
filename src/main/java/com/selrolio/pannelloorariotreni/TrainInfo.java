/*
 * Holds one train's detail fields and lets them cross component boundaries as a Parcelable.
 * writeToParcel writes the twelve fields in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in the same order. category, cancelled and delayMinutes
 * have no getters, but they still travel through the parcel.
 */
package com.selrolio.pannelloorariotreni;

import android.os.Parcel;
import android.os.Parcelable;

// "Dettaglio" di un treno
public class TrainInfo implements Parcelable {
	
	private String trainNumber;
	private String category;
	private String fullTrainNumber;
	private String endStation;
	private String scheduledTime;
	private String delay;
	private String scheduledPlatform;
	private String actualPlatform;
	private boolean cancelled;
	private boolean notDeparted;
	private String originCode;
	private int delayMinutes;
	
	public String getActualPlatform() {
		return actualPlatform;
	}

	public String getScheduledPlatform() {
		return scheduledPlatform;
	}

	public String getOriginCode() {
		return originCode;
	}

	public String getFullTrainNumber() {
		return fullTrainNumber;
	}

	public String getEndStation() {
		return endStation;
	}

	public String getTrainNumber() {
		return trainNumber;
	}

	public String getScheduledTime() {
		return scheduledTime;
	}

	public String getDelay() {
		return delay;
	}
	
	public void setActualPlatform(String actualPlatform) {
		this.actualPlatform = actualPlatform;
	}
	
	public void setScheduledPlatform(String scheduledPlatform) {
		this.scheduledPlatform = scheduledPlatform;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setOriginCode(String originCode) {
		this.originCode = originCode;
	}

	public void setFullTrainNumber(String fullTrainNumber) {
		this.fullTrainNumber = fullTrainNumber;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}
	
	public void setNotDeparted(boolean notDeparted) {
		this.notDeparted = notDeparted;
	}
	
	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}

	public void setScheduledTime(String scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel carries no field names, so this write order must match the read order in
		// TrainInfo(Parcel) exactly. A new field has to be appended at the same position in both.
		dest.writeString(trainNumber);
		dest.writeString(category);
		dest.writeString(fullTrainNumber);
		dest.writeString(endStation);
		dest.writeString(scheduledTime);
		dest.writeString(delay);
		dest.writeString(scheduledPlatform);
		dest.writeString(actualPlatform);
		// Booleans travel as one byte, 1 or 0, and the reader maps any non-zero byte to true.
		// Example: cancelled=true writes 1 and reads back as true.
		dest.writeByte((byte) (cancelled ? 1 : 0));
		dest.writeByte((byte) (notDeparted ? 1 : 0));
		dest.writeString(originCode);
		dest.writeInt(delayMinutes);
	}
	
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel; newArray only allocates
	 * a null-filled array of the requested size.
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
					
					/**
					 * Leaves every String null, both flags false and delayMinutes 0 until the
					 * setters run.
					 */
					public TrainInfo(){
						 
					}
					
					private TrainInfo(Parcel in) {
						trainNumber=in.readString();
						category=in.readString();
						fullTrainNumber=in.readString();
						endStation=in.readString();
						scheduledTime=in.readString();
						delay=in.readString();
						scheduledPlatform=in.readString();
						actualPlatform=in.readString();
						cancelled=(in.readByte()!=0);
						notDeparted=(in.readByte()!=0);
						originCode=in.readString();
						delayMinutes=in.readInt();
					}
					
					
}
