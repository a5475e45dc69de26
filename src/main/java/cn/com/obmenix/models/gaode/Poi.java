package cn.com.obmenix.models.gaode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of an address query result; Gson fills it from the reply and it travels inside AddressResult's Parcel.
 */
public class Poi implements Parcelable {
    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        public Poi createFromParcel(Parcel source) {
            return new Poi();
        }

        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
    }

    public int describeContents() {
        return 0;
    }
}
