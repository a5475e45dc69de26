/*
 * Carries a role's id, code and name; Gson fills the fields by their JSON keys, and Parcelable
 * lets a Role pass between Android components.
 */
package cn.com.obmenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A role in User's "roles" list. Parcelled as id, code, name, like Privilege.
 */
public class Role
  implements Parcelable
{
  @SerializedName("id")
  private int id;
  @SerializedName("code")
  private String code;
  @SerializedName("name")
  private String name;
  public static final Parcelable.Creator<Role> CREATOR = new Parcelable.Creator<Role>()
  {
    @Override
    public Role createFromParcel(Parcel parcel)
    {
      return new Role(parcel);
    }
    
    @Override
    public Role[] newArray(int size)
    {
      return new Role[size];
    }
  };
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(this.id);
    parcel.writeString(this.code);
    parcel.writeString(this.name);
  }
  
  /**
   * Reads in the exact order writeToParcel writes (an int, then two strings); reordering only one
   * side would swap code and name.
   */
  private Role(Parcel parcel)
  {
    this.id = parcel.readInt();
    this.code = parcel.readString();
    this.name = parcel.readString();
  }
  
  public Role() {}
}
