/*
 * Holds a parsed address-query response: a total, status and message string plus a list of
 * AddressResult entries, filled by Gson through the SerializedName keys or rebuilt from a Parcel.
 * fromJson is the entry point from raw JSON text, and the Parcelable members let the whole tree,
 * including each AddressResult, pass between Android components.
 */
package cn.com.obmenix.models.gaode;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.obmenix.pdk.utils.GsonUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressQueryResult implements Parcelable {
    /**
     * Android uses this creator to rebuild instances from a Parcel through the private
     * constructor.
     */
    public static final Creator<AddressQueryResult> CREATOR = new Creator<AddressQueryResult>() {
        public AddressQueryResult createFromParcel(Parcel source) {
            return new AddressQueryResult(source);
        }

        public AddressQueryResult[] newArray(int size) {
            return new AddressQueryResult[size];
        }
    };
    @SerializedName("total")
    private String total;
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private List<AddressResult> result;

    public AddressQueryResult() {
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Write order is total, status, message, result; the Parcel constructor must read in exactly
     * this order or values land in the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.total);
        dest.writeString(this.status);
        dest.writeString(this.message);
        dest.writeList(this.result);
    }

    private AddressQueryResult(Parcel in) {
        this.total = in.readString();
        this.status = in.readString();
        this.message = in.readString();
        // readList appends into an existing list, so an empty one is created first; the field has
        // no initializer, so this branch runs on every unparcel.
        if (this.result == null)
            this.result = new ArrayList<>();
        in.readList(this.result, AddressResult.class.getClassLoader());
    }

    public List<AddressResult> getResult() {
        return result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setResult(List<AddressResult> result) {
        this.result = result;
    }

    public String getTotal() {
        return total;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Never returns null: when fromJson yields null, an empty instance with every field null is
     * returned instead.
     */
    public static AddressQueryResult fromJson(String content) {
        AddressQueryResult result = GsonUtils.<AddressQueryResult>fromJson(content, AddressQueryResult.class);
        if (result == null) {
            return new AddressQueryResult();
        }
        return result;
    }
}
