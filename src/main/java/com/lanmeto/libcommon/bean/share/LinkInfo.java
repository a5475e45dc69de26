/*
 * Mutable holder describing a created share link: the server result code, the link text, its end
 * time, access limit, permission, open state, password and watermark options. Values go in only
 * through setters and come out through getters; nothing here computes or checks them.
 */
package com.lanmeto.libcommon.bean.share;

import java.io.Serializable;

public class LinkInfo implements Serializable{

    /**
     * result, endtime, limittimes and perm start at 0, isOpen at false, and link and password at
     * null until set.
     */
    private int result;
    private String link;
    private long endtime;
    private int limittimes;
    private int perm;
    private boolean isOpen;
    private String password;
    /**
     * Watermark options start switched off with empty text, so a link built without them reports
     * no watermark rather than null values.
     */
    private boolean open_watermark_user=false;
    private boolean open_watermark_time=false;
    private boolean open_watermark_text=false;
    private String watermark_text_info="";

    public long getEndtime() {
        return endtime;
    }

    /**
     * The accessor for isOpen keeps the get prefix and the field name, unlike the is-prefixed
     * watermark accessors below.
     */
    public boolean getIsOpen() {
        return isOpen;
    }

    public int getLimittimes() {
        return limittimes;
    }

    public String getLink() {
        return link;
    }

    public String getPassword() {
        return password;
    }

    public int getPerm() {
        return perm;
    }

    public int getResult() {
        return result;
    }

    public String getWatermark_text_info() {
        return watermark_text_info;
    }

    public boolean isOpen_watermark_text() {
        return open_watermark_text;
    }

    public boolean isOpen_watermark_time() {
        return open_watermark_time;
    }

    public boolean isOpen_watermark_user() {
        return open_watermark_user;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setLimittimes(int limittimes) {
        this.limittimes = limittimes;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setOpen_watermark_text(boolean open_watermark_text) {
        this.open_watermark_text = open_watermark_text;
    }

    public void setOpen_watermark_time(boolean open_watermark_time) {
        this.open_watermark_time = open_watermark_time;
    }

    public void setOpen_watermark_user(boolean open_watermark_user) {
        this.open_watermark_user = open_watermark_user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPerm(int perm) {
        this.perm = perm;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setWatermark_text_info(String watermark_text_info) {
        this.watermark_text_info = watermark_text_info;
    }
}
