package com.alrofen.playtrip2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationTarget implements Parcelable {

    public double lat;
    public double lng;
    public String address;

    public LocationTarget(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(lat);
        out.writeDouble(lng);
        out.writeString(address);
    }

    public static final Parcelable.Creator<LocationTarget> CREATOR = new Parcelable.Creator<LocationTarget>() {
        @Override
        public LocationTarget createFromParcel(Parcel source) {
            return new LocationTarget(source.readDouble(), source.readDouble(), source.readString());
        }

        @Override
        public LocationTarget[] newArray(int size) {
            return new LocationTarget[size];
        }
    };
}
