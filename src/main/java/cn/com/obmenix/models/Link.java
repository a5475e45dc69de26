/*
 * Holds four values, ip, port, flavor and district, which can be read from JSON through GsonUtils,
 * passed between Android components as a Parcelable, or assembled with LinkBuilder. The Parcel
 * constructor reads the fields back in exactly the order writeToParcel writes them.
 */
package cn.com.obmenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.obmenix.pdk.utils.GsonUtils;

import com.google.gson.annotations.SerializedName;

public class Link
  implements Parcelable
{
  @SerializedName("ip")
  private String ip;
  @SerializedName("port")
  private int port;
  @SerializedName("flavor")
  private String flavor;
  @SerializedName("district")
  private String district;
  /**
   * Android looks up this field by name to rebuild a Link from a Parcel, so it must stay public,
   * static and named CREATOR.
   */
  public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>()
  {
    @Override
    public Link createFromParcel(Parcel parcel)
    {
      return new Link(parcel);
    }
    
    @Override
    public Link[] newArray(int size)
    {
      return new Link[size];
    }
  };
  
  public int getPort()
  {
    return this.port;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.ip);
    parcel.writeInt(this.port);
    parcel.writeString(this.flavor);
    parcel.writeString(this.district);
  }
  
  public String getFlavor()
  {
    return this.flavor;
  }
  
  public String getIp()
  {
    return this.ip;
  }
  
  public static Link fromJson(String json)
  {
    return GsonUtils.fromJson(json, Link.class);
  }
  
  public String getDistrict()
  {
    return this.district;
  }
  
  /**
   * Reads in writeToParcel's order: string, int, string, string. Reordering either side shifts
   * every later value into the wrong field.
   */
  public Link(Parcel parcel)
  {
    this.ip = parcel.readString();
    this.port = parcel.readInt();
    this.flavor = parcel.readString();
    this.district = parcel.readString();
  }
  
  public Link() {}
  
  public static class LinkBuilder
  {
    private String ip;
    private int port;
    private String flavor;
    private String district;
    
    public LinkBuilder setPort(int port)
    {
      this.port = port;
      return this;
    }
    
    public LinkBuilder setFlavor(String flavor)
    {
      this.flavor = flavor;
      return this;
    }
    
    public LinkBuilder setIp(String ip)
    {
      this.ip = ip;
      return this;
    }
    
    public LinkBuilder setDistrict(String district)
    {
      this.district = district;
      return this;
    }
    
    /**
     * Copies the builder's fields into a new Link. For example, a builder with only setIp called
     * yields port 0 and a null flavor and district.
     */
    public Link build()
    {
      Link link = new Link();
      link.ip = this.ip;
      link.port = this.port;
      link.flavor = this.flavor;
      link.district = this.district;
      return link;
    }
  }
}
