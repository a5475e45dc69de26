/*
 * Holds a longitude and latitude pair as strings under the JSON keys lng and lat, and can be
 * written to and rebuilt from a Parcel, as AddressResult does for its location.
 */
package cn.com.obmenix.models.gaode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Location implements Parcelable {

    @SerializedName("lng")
    private String lng;

    @SerializedName("lat")
    private String lat;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Longitude goes before latitude; the Parcel constructor reads in the same order, so both must
     * change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lng);
        dest.writeString(this.lat);
    }

    private Location(Parcel in) {
        this.lng = in.readString();
        this.lat = in.readString();
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Location() {
    }

    public int describeContents() {
        return 0;
    }
}
