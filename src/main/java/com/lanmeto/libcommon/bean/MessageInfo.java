/*
 * Serializable message or reminder record with private fields and plain accessors. Its only logic
 * derives a file name from url and an icon resource from that name and the isdir flag. getDrawable
 * goes through getFileName, so both need url to be set, and a null url makes them throw
 * NullPointerException.
 */
package com.lanmeto.libcommon.bean;

import com.lanmeto.libcommon.utils.SdcardFileUtil;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    private String id;
    private String gns;
    private String sender;              //发送者id
    private String senderName;              //发送者名字
    private boolean isread;
    private String url;
    /**
     * Defaults to "---" rather than null, so getReminderContent returns text even if it was never
     * set.
     */
    private String reminderContent = "---";
    private long time;
    private long duedate;   //办理时间
    private boolean isdir;
    private int type;
    private String accessorname;    //接收者名字
    private String accessortype;    //接收者类型
    private int allowvalue;           //接收者允许权限
    private int denyvalue;            //接收者拒绝权限
    private int csf;
    /**
     * Starts at -1 rather than 0, so an end that was never set can be told apart from a zero
     * value.
     */
    private long end = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGns() {
        return gns;
    }

    public void setGns(String gns) {
        this.gns = gns;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReminderContent() {
        return reminderContent;
    }

    public void setReminderContent(String reminderContent) {
        this.reminderContent = reminderContent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDuedate() {
        return duedate;
    }

    public void setDuedate(long duedate) {
        this.duedate = duedate;
    }

    public boolean isIsdir() {
        return isdir;
    }

    public void setIsdir(boolean isdir) {
        this.isdir = isdir;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccessorname() {
        return accessorname;
    }

    public void setAccessorname(String accessorname) {
        this.accessorname = accessorname;
    }

    public String getAccessortype() {
        return accessortype;
    }

    public void setAccessortype(String accessortype) {
        this.accessortype = accessortype;
    }

    public int getAllowvalue() {
        return allowvalue;
    }

    public void setAllowvalue(int allowvalue) {
        this.allowvalue = allowvalue;
    }

    public int getDenyvalue() {
        return denyvalue;
    }

    public void setDenyvalue(int denyvalue) {
        this.denyvalue = denyvalue;
    }

    public int getCsf() {
        return csf;
    }

    public void setCsf(int csf) {
        this.csf = csf;
    }

    /**
     * Takes the text after the last slash: "docs/a/report.txt" gives "report.txt". A url without a
     * slash is returned whole, and a url that ends in a slash gives an empty string.
     */
    public String getFileName() {
        String docname = url;
        if (url.lastIndexOf("/") != -1) {
            docname = url.substring(url.lastIndexOf("/") + 1);
        }
        return docname;
    }

    /**
     * Uses the same SdcardFileUtil helper as ANObjectItem.getDrawable, passing the derived name
     * and isdir, so the folder flag counts in the choice along with the name.
     */
    public int getDrawable() {
        String docname = getFileName();
        return SdcardFileUtil.getFileDrawable(docname, isdir);
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
