/*
 * A mutable bean with a getter and setter per field. Being Serializable, the whole edit state can
 * be put into an Intent or Bundle extra as one value.
 */
package com.lanmeto.anyshare.zfive.share.bean;

import java.io.Serializable;

/**
 * 外链设置页正在编辑的值：权限、到期时间（毫秒）、是否开启密码、访问次数限制（-1 为不限）
 */
public class Five_LinkSetInfo implements Serializable {
    private int perm;
    private long endtime;
    private boolean open;
    /**
     * Nothing in the class ties this flag to limittimes, so callers keep the two consistent.
     */
    private boolean isLimittimes;
    private int limittimes;

    public int getPerm() {
        return perm;
    }

    public void setPerm(int perm) {
        this.perm = perm;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isLimittimes() {
        return isLimittimes;
    }

    public void setIsLimittimes(boolean isLimittimes) {
        this.isLimittimes = isLimittimes;
    }

    public int getLimittimes() {
        return limittimes;
    }

    public void setLimittimes(int limittimes) {
        this.limittimes = limittimes;
    }
}
