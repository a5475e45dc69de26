/*
 * Holds a parsed coordinate-conversion response: a status string and a list of CoordinateResult
 * points. fromJson turns JSON text into an instance and never hands back null, isSuccess
 * interprets the status, and the Parcelable members carry the instance and its points between
 * components.
 */
package cn.com.obmenix.models.gaode;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.obmenix.pdk.utils.GsonUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CoordinateConversionResult implements Parcelable {
    @SerializedName("status")
    private String status;
    @SerializedName("result")
    private List<CoordinateResult> result;
    public static final Creator<CoordinateConversionResult> CREATOR = new Creator<CoordinateConversionResult>() {
        public CoordinateConversionResult createFromParcel(Parcel source) {
            return new CoordinateConversionResult(source);
        }

        public CoordinateConversionResult[] newArray(int size) {
            return new CoordinateConversionResult[size];
        }
    };

    public CoordinateConversionResult() {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Success means the status is exactly the string "0"; a null status, as in an empty instance
     * from fromJson, or "1" gives false.
     */
    public boolean isSuccess() {
        return "0".equals(status);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * status is written before the list, the same order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.status);
        parcel.writeList(this.result);
    }

    private CoordinateConversionResult(Parcel in) {
        this.status = in.readString();
        if (result == null)
            result = new ArrayList<>();
        in.readList(result, CoordinateResult.class.getClassLoader());
    }

    public List<CoordinateResult> getResult() {
        return result;
    }

    public void setResult(List<CoordinateResult> result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public static CoordinateConversionResult fromJson(String content) {
        CoordinateConversionResult result = GsonUtils.fromJson(content, CoordinateConversionResult.class);
        // Parsing that yields null ends in an instance whose status and list are both null.
        if (result == null) {
            return new CoordinateConversionResult();
        }
        return result;
    }

}
