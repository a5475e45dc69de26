/*
 * Serializable holder for one share: a link with its name, title, image, password, size and
 * expiry. Being Serializable, it can be put into an Intent extra or Bundle and handed to whichever
 * channel sends it.
 */
package com.lanmeto.anyshare.zfive.customview.manager;

import java.io.Serializable;

/**
 * 分享信息：外链地址、标题、密码、有效期，发给微信/QQ/微博/邮件等
 */
public class Five_ShareInfo implements Serializable {
    /**
     * Every field has a plain getter and setter with no checks, so an unset field reads as null or
     * 0.
     */
    private String shareName;
    private String shareUrl;
    private String shareTitle;
    private String imageUrl;
    private String password;
    private long size;// -1 为文件夹
    private long endtime;// 微秒

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }
}
