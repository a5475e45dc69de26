/*
 * Plain serializable holder for one outbound share link. Each private field has a setter and most
 * have a getter, none of which checks or converts its value, so a new instance holds nulls and
 * zeros until the caller fills it.
 */
package com.lanmeto.anyshare.customview.manager;

import java.io.Serializable;

/**
 * 外链分享内容：链接、名称、大小（-1 为文件夹）、有效期、访问密码
 */
public class ShareInfo implements Serializable {
    private String imageUrl;
    private String shareUrl;
    private String shareTitle;
    private String shareName;
    /**
     * Kept exactly as given. A folder is marked only by the caller passing -1, and nothing here
     * derives that value.
     */
    private long size;
    private long endtime;
    private String password;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
