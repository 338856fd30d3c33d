/*
 * Parcelable station record with a name, code, coordinates, a list of child stations and an
 * updatedAt value, so whole station trees can travel in Intents or Bundles. writeToParcel and the
 * private Parcel constructor must handle the fields in exactly the same order. Children are nested
 * by recursing through CREATOR.
 */
package com.selrolio.pannelloorariotreni;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Station implements Parcelable {
    private String name;
    private String code;
    private double latitude;
    private double longitude;

    /**
     * Child stations of the same type; the four-argument constructor sets an empty list, while the
     * no-argument one leaves it null.
     */
    private ArrayList<Station> children;
    /**
     * Neither constructor sets it, so it stays 0 until setUpdatedAt runs.
     */
    private long updatedAt;

    public String getCode() {
        return code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Station> getChildren() {
        return children;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(ArrayList<Station> children) {
        this.children = children;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int describeContents() {
        // 0 means no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeTypedList(children);
        dest.writeLong(updatedAt);
    }

    public Station(String name, String code, double latitude, double longitude) {
        this.name = name;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
        children = new ArrayList<>();
    }

    public Station() {
    }

    private Station(Parcel in){
        name = in.readString();
        code = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // The list is created before readTypedList fills it, so an unparcelled station always has
        // non-null children.
        children = new ArrayList<>();
        in.readTypedList(children, CREATOR);
        updatedAt = in.readLong();
    }

    /**
     * Static creator that Parcel uses to rebuild Station objects, including each child in a typed
     * list.
     */
    public static final Parcelable.Creator<Station> CREATOR
            = new Parcelable.Creator<Station>() {
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
}
