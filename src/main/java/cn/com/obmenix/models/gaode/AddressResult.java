/*
 * Models one address entry of a query response: business and formatted-address strings, a nested
 * AddressComponent, a Location and a list of Poi, mapped from JSON keys by Gson. It is Parcelable
 * so it can travel inside AddressQueryResult's result list; the nested component and location are
 * written as Parcelables and the POIs as a list, each rebuilt with its own class loader.
 */
package cn.com.obmenix.models.gaode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressResult implements Parcelable {

    @SerializedName("business")
    private String business;

    @SerializedName("formatted_address")
    private String formattedAddress;

    @SerializedName("addressComponent")
    private AddressComponent addressComponent;

    @SerializedName("location")
    private Location location;

    /**
     * May stay null when the key is absent from the JSON, while an unparcelled instance always
     * holds a list.
     */
    @SerializedName("pois")
    private List<Poi> pois;

    public AddressComponent getAddressComponent() {
        return addressComponent;
    }

    public String getBusiness() {
        return business;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public Location getLocation() {
        return location;
    }

    public List<Poi> getPois() {
        return pois;
    }

    public static final Creator<AddressResult> CREATOR = new Creator<AddressResult>() {
        public AddressResult createFromParcel(Parcel source) {
            return new AddressResult(source);
        }

        public AddressResult[] newArray(int size) {
            return new AddressResult[size];
        }
    };

    /**
     * The order here (business, formatted address, component, location, POIs) is mirrored by the
     * Parcel constructor; reordering one side alone corrupts the read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.business);
        dest.writeString(this.formattedAddress);
        dest.writeParcelable(this.addressComponent, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeList(this.pois);
    }

    private AddressResult(Parcel in) {
        this.business = in.readString();
        this.formattedAddress = in.readString();
        // Each class loader lets the Parcel locate the concrete Parcelable type when reading.
        this.addressComponent = in.readParcelable(AddressComponent.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
        if (this.pois == null)
            this.pois = new ArrayList<Poi>();
        in.readList(this.pois, Poi.class.getClassLoader());
    }

    public void setAddressComponent(AddressComponent addressComponent) {
        this.addressComponent = addressComponent;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPois(List<Poi> pois) {
        this.pois = pois;
    }

    public AddressResult() {
    }

    public int describeContents() {
        return 0;
    }
}
