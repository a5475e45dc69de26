/*
 * Request bean carrying a docid, a list of PermInfo entries and an inherit flag for the perm2 set
 * endpoint.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.io.Serializable;
import java.util.ArrayList;

@Endpoint("perm2?method=set")
public class Perm2SetBean extends RequestBaseBean {

    public String docid;
    public ArrayList<PermInfo> perminfos;
    public boolean inherit;


    public Perm2SetBean(String docid, ArrayList<PermInfo> perminfos, boolean inherit) {
        this.docid = docid;
        this.perminfos = perminfos;
        this.inherit = inherit;
    }

    /**
     * A Serializable entry whose constructor takes inheritpath, accessorid, accessortype,
     * denyvalue, allowvalue and endtime in the same order as the fields below. denyvalue and
     * allowvalue are kept as plain, unchecked ints.
     */
    public static class PermInfo implements Serializable {

        public PermInfo(String inheritpath, String accessorid, String accessortype, int denyvalue, int allowvalue, long endtime) {
            this.inheritpath = inheritpath;
            this.accessorid = accessorid;
            this.accessortype = accessortype;
            this.denyvalue = denyvalue;
            this.allowvalue = allowvalue;
            this.endtime = endtime;
        }

        public String inheritpath;
        public String accessorid;
        public String accessortype;
        public int denyvalue;
        public int allowvalue;
        public long endtime;
    }
}
