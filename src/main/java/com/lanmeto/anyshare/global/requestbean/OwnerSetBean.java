/*
 * Request bean giving a docid and a list of UserConfig entries, each pairing a userid with an
 * inheritpath.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.io.Serializable;
import java.util.ArrayList;

@Endpoint("owner?method=set")
public class OwnerSetBean  extends RequestBaseBean {

    public String docid;
    public ArrayList<UserConfig> userconfigs;

    public OwnerSetBean(String docid, ArrayList<UserConfig> userconfigs) {
        this.docid = docid;
        this.userconfigs = userconfigs;
    }

    /**
     * Serializable holder for one entry. The list passed to OwnerSetBean is kept by reference, not
     * copied.
     */
    public static class UserConfig implements Serializable {

        public String userid;
        public String inheritpath;

        public UserConfig(String userid, String inheritpath) {
            this.userid = userid;
            this.inheritpath = inheritpath;
        }
    }
}
