/*
 * Holds eighteen fields for one user: an int id, mostly string fields, a string-to-string extras
 * map, and lists of Role and Privilege. A User comes from JSON through GsonUtils, from a Parcel,
 * or from a constructor followed by setters. writeToParcel and the Parcel constructor must move
 * all eighteen fields in the same order.
 */
package cn.com.obmenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.obmenix.pdk.utils.GsonUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class User
  implements Parcelable
{
  @SerializedName("id")
  private int id;
  @SerializedName("username")
  private String username;
  @SerializedName("password")
  private String password;
  @SerializedName("realname")
  private String realname;
  @SerializedName("idcard")
  private String idcard;
  @SerializedName("sexuality")
  private String sexuality;
  @SerializedName("phone")
  private String phone;
  @SerializedName("email")
  private String email;
  @SerializedName("avatarUrl")
  private String avatarUrl;
  @SerializedName("company")
  private String company;
  @SerializedName("deptId")
  private String deptId;
  @SerializedName("deptName")
  private String deptName;
  @SerializedName("position")
  private String position;
  /**
   * LinkedHashMap iterates in insertion order, so entries come back from readMap in the order
   * writeMap wrote them.
   */
  @SerializedName("extras")
  private LinkedHashMap<String, String> extras;
  @SerializedName("roles")
  private List<Role> roles;
  @SerializedName("privileges")
  private List<Privilege> privileges;
  @SerializedName("category")
  private String category;
  @SerializedName("jzType")
  private String jzType;
  /**
   * Android finds this public static field by name when unparceling, and readList below relies on
   * Privilege's own CREATOR in the same way.
   */
  public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>()
  {
    @Override
    public User createFromParcel(Parcel parcel)
    {
      return new User(parcel);
    }
    
    @Override
    public User[] newArray(int size)
    {
      return new User[size];
    }
  };
  
  public static User fromJson(String json)
  {
    return GsonUtils.fromJson(json, User.class);
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public String getAvatarUrl()
  {
    return this.avatarUrl;
  }
  
  public String getDeptId()
  {
    return this.deptId;
  }
  
  public String getDeptName()
  {
    return this.deptName;
  }
  
  public String getEmail()
  {
    return this.email;
  }
  
  public void setIdcard(String idcard)
  {
    this.idcard = idcard;
  }
  
  public void setRealname(String realname)
  {
    this.realname = realname;
  }
  
  public void setPassword(String password)
  {
    this.password = password;
  }
  
  public String getPassword()
  {
    return this.password;
  }
  
  public String getPhone()
  {
    return this.phone;
  }
  
  public void setPosition(String position)
  {
    this.position = position;
  }
  
  public void setSexuality(String sexuality)
  {
    this.sexuality = sexuality;
  }
  
  public List<Privilege> getPrivileges()
  {
    return this.privileges;
  }
  
  public void setCompany(String company)
  {
    this.company = company;
  }
  
  public String getCategory()
  {
    return this.category;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public String getCompany()
  {
    return this.company;
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  /**
   * Writes eighteen values in field order. writeList stores each element together with its type,
   * so the reader can rebuild Privilege elements through their CREATOR.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(this.id);
    parcel.writeString(this.username);
    parcel.writeString(this.password);
    parcel.writeString(this.realname);
    parcel.writeString(this.idcard);
    parcel.writeString(this.sexuality);
    parcel.writeString(this.phone);
    parcel.writeString(this.email);
    parcel.writeString(this.avatarUrl);
    parcel.writeString(this.company);
    parcel.writeString(this.deptId);
    parcel.writeString(this.deptName);
    parcel.writeString(this.position);
    parcel.writeMap(this.extras);
    parcel.writeList(this.roles);
    parcel.writeList(this.privileges);
    parcel.writeString(this.category);
    parcel.writeString(this.jzType);
  }
  
  public String getUsername()
  {
    return this.username;
  }
  
  public void setAvatarUrl(String avatarUrl)
  {
    this.avatarUrl = avatarUrl;
  }
  
  public void setDeptId(String deptId)
  {
    this.deptId = deptId;
  }
  
  public void setDeptName(String deptName)
  {
    this.deptName = deptName;
  }
  
  public void setEmail(String email)
  {
    this.email = email;
  }
  
  /**
   * Returns the stored map itself, not a copy, so changes made by the caller alter this User;
   * getRoles and getPrivileges behave the same way.
   */
  public LinkedHashMap<String, String> getExtras()
  {
    return this.extras;
  }
  
  public String getIdcard()
  {
    return this.idcard;
  }
  
  public String getRealname()
  {
    return this.realname;
  }
  
  public void setPhone(String phone)
  {
    this.phone = phone;
  }
  
  public void setJzType(String jzType)
  {
    this.jzType = jzType;
  }
  
  public String getJzType()
  {
    return this.jzType;
  }
  
  public String getPosition()
  {
    return this.position;
  }
  
  public void setCategory(String category)
  {
    this.category = category;
  }
  
  public List<Role> getRoles()
  {
    return this.roles;
  }
  
  public String getSexuality()
  {
    return this.sexuality;
  }
  
  public void setUsername(String username)
  {
    this.username = username;
  }
  
  public void setRoles(List<Role> roles)
  {
    this.roles = roles;
  }
  
  public void setExtras(LinkedHashMap<String, String> extras)
  {
    this.extras = extras;
  }
  
  public void setPrivileges(List<Privilege> privileges)
  {
    this.privileges = privileges;
  }
  
  public User() {}
  
  /**
   * Sets only username; id stays 0 and every other field, including extras, roles and privileges,
   * stays null.
   */
  public User(String username)
  {
    this.username = username;
  }
  
  /**
   * Reads values in writeToParcel's order. For example, the first readString gives username,
   * because the first writeString after the int id writes username.
   */
  public User(Parcel parcel)
  {
    this.id = parcel.readInt();
    this.username = parcel.readString();
    this.password = parcel.readString();
    this.realname = parcel.readString();
    this.idcard = parcel.readString();
    this.sexuality = parcel.readString();
    this.phone = parcel.readString();
    this.email = parcel.readString();
    this.avatarUrl = parcel.readString();
    this.company = parcel.readString();
    this.deptId = parcel.readString();
    this.deptName = parcel.readString();
    this.position = parcel.readString();
    // No initializer sets extras, so it is null here and a new map is made; readMap then adds the
    // written entries into that map.
    if (this.extras == null) {
      this.extras = new LinkedHashMap<>();
    }
    parcel.readMap(this.extras, LinkedHashMap.class.getClassLoader());
    if (this.roles == null) {
      this.roles = new ArrayList<>();
    }
    // After this step roles is non-null even when it ends up with no elements; Role's class loader
    // is used to resolve each element's class.
    parcel.readList(this.roles, Role.class.getClassLoader());
    if (this.privileges == null) {
      this.privileges = new ArrayList<>();
    }
    parcel.readList(this.privileges, Privilege.class.getClassLoader());
    // category and jzType come after the three collections, matching writeToParcel, so a new field
    // must go at the same position on both sides.
    this.category = parcel.readString();
    this.jzType = parcel.readString();
  }
}
