package cn.com.obmenix.models.gaode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of an address query result; Gson fills it from the reply and it travels inside AddressResult's Parcel.
 */
public class AddressComponent implements Parcelable {
    public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
        public AddressComponent createFromParcel(Parcel source) {
            return new AddressComponent();
        }

        public AddressComponent[] newArray(int size) {
            return new AddressComponent[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
    }

    public int describeContents() {
        return 0;
    }
}
