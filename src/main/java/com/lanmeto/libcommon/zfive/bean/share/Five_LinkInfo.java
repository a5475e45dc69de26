/*
 * Serializable bean for a share link: a result code, the link and password strings, a permission
 * int, an open flag, a long end time and a times limit, each stored and returned unchanged.
 */
package com.lanmeto.libcommon.zfive.bean.share;

import java.io.Serializable;

public class Five_LinkInfo implements Serializable {

    public long getEndtime() {
        return endtime;
    }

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

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPerm(int perm) {
        this.perm = perm;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Fields sit after the accessors; on a fresh instance the strings stay null and the numbers 0,
     * so the result reads as 0 until it is set.
     */
    private int result ;

    private String password;
    private int perm;
    private boolean isOpen;
    private long endtime;
    private int limittimes;
    private String link;



}
