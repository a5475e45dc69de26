/*
 * Holds a user's account, name, phone, department and description, plus a result code and message.
 * It converts between three shapes: the server's user JSON, a result JSON and an Android Bundle.
 * UserInfoApiImpl parses the response with fromJson and hands the caller toBundle's output, which
 * fromBundle reads back with the same short keys. JSON and Bundle keys differ: realname in JSON
 * becomes name in the Bundle, and description becomes desc.
 */
package cn.com.obmenix.pdk.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UserInfo2 {
    private String account;
    private String realName;
    private String phone;
    private String deptId;
    private String deptName;
    private String description;
    /**
     * Filled only by fromResultJson; fromBundle, fromJson and toBundle never touch the result code
     * or message.
     */
    private String resultCode;
    private String resultMessage;

    /**
     * Reads the six keys that toBundle writes; a missing key leaves that field null, and the
     * result fields stay null.
     */
    public static UserInfo2 fromBundle(Bundle bundle) {
        UserInfo2 info = new UserInfo2();
        info.account = bundle.getString("account");
        info.realName = bundle.getString("name");
        info.phone = bundle.getString("phone");
        info.deptId = bundle.getString("deptId");
        info.deptName = bundle.getString("deptName");
        info.description = bundle.getString("desc");

        return info;
    }

    public static UserInfo2 fromJson(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);

            UserInfo2 info = new UserInfo2();
            // isNull is true both for an absent key and for a JSON null, so either case yields an
            // empty string, not null; a non-string value such as 42 becomes the text "42" through
            // optString.
            info.account = jsonObj.isNull("username") ? "" : jsonObj.optString("username");
            info.realName = jsonObj.isNull("realname") ? "" : jsonObj.optString("realname");
            info.phone = jsonObj.isNull("phone") ? "" : jsonObj.optString("phone");
            info.deptId = jsonObj.isNull("deptId") ? "" : jsonObj.optString("deptId");
            info.deptName = jsonObj.isNull("deptName") ? "" : jsonObj.optString("deptName");
            info.description = jsonObj.isNull("description") ? "" : jsonObj.optString("description");

            return info;
        } catch (JSONException e) {
            // Malformed JSON is logged and gives a null return, which UserInfoApiImpl reports as a
            // JSON FORMAT ERROR.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only ret and msg into the result fields; optString gives an empty string for a missing
     * key, and malformed JSON yields null.
     */
    public static UserInfo2 fromResultJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            UserInfo2 info = new UserInfo2();
            info.resultCode = jsonObject.optString("ret");
            info.resultMessage = jsonObject.optString("msg");

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDescription() {
        return description;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Uses the same keys fromBundle reads, so fromBundle(info.toBundle()) restores the six user
     * fields; the result code and message are not carried.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("account", this.account);
        bundle.putString("name", this.realName);
        bundle.putString("phone", this.phone);
        bundle.putString("deptId", this.deptId);
        bundle.putString("deptName", this.deptName);
        bundle.putString("desc", this.description);

        return bundle;
    }
}
