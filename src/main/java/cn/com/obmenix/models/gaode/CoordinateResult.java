/*
 * Holds one converted coordinate pair as strings. The field named y carries the JSON key x and
 * backs getX and setX, while the field named x carries key y and backs getY and setY, so callers
 * see x and y by their JSON meaning. fromCoordinates builds one from doubles, e.g. (116.3, 39.9)
 * gives getX "116.3" and getY "39.9".
 */
package cn.com.obmenix.models.gaode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CoordinateResult implements Parcelable {
    @SerializedName("x")
    private String y;
    @SerializedName("y")
    private String x;
    public static final Creator<CoordinateResult> CREATOR = new Creator<CoordinateResult>() {
        public CoordinateResult createFromParcel(Parcel source) {
            return new CoordinateResult(source);
        }

        public CoordinateResult[] newArray(int size) {
            return new CoordinateResult[size];
        }
    };

    public CoordinateResult() {
    }

    public void setX(String x) {
        this.y = x;
    }

    public String getX() {
        return y;
    }

    public int describeContents() {
        return 0;
    }

    public static CoordinateResult fromCoordinates(double x, double y) {
        CoordinateResult result = new CoordinateResult();
        result.setX(String.valueOf(x));
        result.setY(String.valueOf(y));
        return result;
    }

    /**
     * Field y is written first, matching the read order in the Parcel constructor.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.y);
        parcel.writeString(this.x);
    }

    private CoordinateResult(Parcel in) {
        this.y = in.readString();
        this.x = in.readString();
    }

    public void setY(String y) {
        this.x = y;
    }

    public String getY() {
        return x;
    }

}
