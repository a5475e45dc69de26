/*
 * Request bean for the link open endpoint, holding docid, an open flag, endtime, perm, limittimes
 * and a watermark setting built from three nested flag classes. The nested types are Serializable
 * and separate from LinkSetBean's identically shaped ones, so their instances can't be passed
 * between the two beans.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.io.Serializable;

@Endpoint("link?method=open")
public class LinkOpenBean extends RequestBaseBean {

    public String docid;
    public boolean open;
    public long endtime;
    public int perm;
    public int limittimes;
    public WaterMarkConfig watermarkconfig;

    public LinkOpenBean(String docid, boolean open, long endtime, int perm, int limittimes, WaterMarkConfig watermarkconfig) {
        this.docid = docid;
        this.open = open;
        this.endtime = endtime;
        this.perm = perm;
        this.limittimes = limittimes;
        this.watermarkconfig = watermarkconfig;
    }

    public static class WaterMarkConfig implements Serializable {

        /**
         * Inside this class, Date refers to the nested class below, not java.util.Date.
         */
        public Date date;
        public Text text;
        public User user;

        public WaterMarkConfig(Date date, Text text, User user) {
            this.date = date;
            this.text = text;
            this.user = user;
        }
    }

    public static class Date implements Serializable {

        public boolean enabled;

        public Date(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class Text implements Serializable {

        /**
         * Content is stored next to enabled, so text can be kept while it is switched off.
         */
        public boolean enabled;
        public String content;

        public Text(boolean enabled, String content) {
            this.enabled = enabled;
            this.content = content;
        }
    }

    public static class User implements Serializable {

        public boolean enabled;

        public User(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
