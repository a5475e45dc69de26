/*
 * A Serializable bean of link-share settings, so it can be written into a Bundle or an object
 * stream. It holds an open flag, a perm value, a use-count limit with its own switch, an end time,
 * and three watermark switches plus the watermark text. Every accessor is a plain get or set, and
 * no setter checks or adjusts any other field.
 */
package com.lanmeto.anyshare.share.bean;

import java.io.Serializable;

public class LinkSetInfo implements Serializable {
    private boolean open;
    /**
     * Defaults to 3 when setPerm is never called; setPerm accepts any int unchecked.
     */
    private int perm = 3;
    private boolean isLimittimes;
    /**
     * Starts at -1 while isLimittimes starts false; the count and its switch are set separately,
     * so callers must keep the two consistent.
     */
    private int limittimes = -1;
    private long endtime;
    private boolean open_watermark_user = false;
    private boolean open_watermark_time = false;
    private boolean open_watermark_text = false;
    /**
     * Starts as an empty string, so the getter never returns null unless a caller explicitly sets
     * null.
     */
    private String watermark_text_info = "";

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isLimittimes() {
        return isLimittimes;
    }

    /**
     * Writes the isLimittimes switch, not the limittimes count; setLimittimes is the one that sets
     * the count.
     */
    public void setIsLimittimes(boolean limittimes) {
        isLimittimes = limittimes;
    }

    public int getPerm() {
        return perm;
    }

    public void setPerm(int perm) {
        this.perm = perm;
    }

    public int getLimittimes() {
        return limittimes;
    }

    public void setLimittimes(int limittimes) {
        this.limittimes = limittimes;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }


    public boolean isOpen_watermark_user() {
        return open_watermark_user;
    }

    public void setOpen_watermark_user(boolean open_watermark_user) {
        this.open_watermark_user = open_watermark_user;
    }

    public boolean isOpen_watermark_time() {
        return open_watermark_time;
    }

    public void setOpen_watermark_time(boolean open_watermark_time) {
        this.open_watermark_time = open_watermark_time;
    }

    public boolean isOpen_watermark_text() {
        return open_watermark_text;
    }

    public void setOpen_watermark_text(boolean open_watermark_text) {
        this.open_watermark_text = open_watermark_text;
    }

    public String getWatermark_text_info() {
        return watermark_text_info;
    }

    public void setWatermark_text_info(String watermark_text_info) {
        this.watermark_text_info = watermark_text_info;
    }

}
