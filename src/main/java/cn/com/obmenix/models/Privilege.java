/*
 * Holds an int id and two strings, code and name, which Gson fills through the @SerializedName
 * keys, a Parcel copies, or PrivilegeBuilder assembles. Fields go into the Parcel as int, string,
 * string, and the private Parcel constructor reads them back in that same order.
 */
package cn.com.obmenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Privilege
  implements Parcelable
{
  @SerializedName("id")
  private int id;
  @SerializedName("code")
  private String code;
  @SerializedName("name")
  private String name;
  public static final Parcelable.Creator<Privilege> CREATOR = new Parcelable.Creator<Privilege>()
  {
    @Override
    public Privilege createFromParcel(Parcel parcel)
    {
      return new Privilege(parcel);
    }
    
    @Override
    public Privilege[] newArray(int size)
    {
      return new Privilege[size];
    }
  };
  
  public String getName()
  {
    return this.name;
  }
  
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
   * Private, so code outside this class gets a Privilege from CREATOR, the no-argument constructor
   * or the builder.
   */
  private Privilege(Parcel parcel)
  {
    this.id = parcel.readInt();
    this.code = parcel.readString();
    this.name = parcel.readString();
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public String getCode()
  {
    return this.code;
  }
  
  public Privilege() {}
  
  public static class PrivilegeBuilder
  {
    private int id;
    private String code;
    private String name;
    
    public PrivilegeBuilder setId(int id)
    {
      this.id = id;
      return this;
    }
    
    public PrivilegeBuilder setName(String name)
    {
      this.name = name;
      return this;
    }
    
    public PrivilegeBuilder setCode(String code)
    {
      this.code = code;
      return this;
    }
    
    /**
     * Makes a new Privilege on each call, so one builder can produce several independent objects;
     * with nothing set, id is 0 and code and name are null.
     */
    public Privilege build()
    {
      Privilege privilege = new Privilege();
      privilege.id = this.id;
      privilege.code = this.code;
      privilege.name = this.name;
      return privilege;
    }
  }
}
