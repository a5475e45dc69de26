/*
 * Request body for the endpoint annotated as perm1?method=set, carrying a document id and a list
 * of PermInfo permission entries.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.io.Serializable;
import java.util.ArrayList;

@Endpoint("perm1?method=set")
public class PermSetBean extends RequestBaseBean {
    public String docid;
    public ArrayList<PermInfo> permconfigs;

    public PermSetBean(String docid, ArrayList<PermInfo> cmds) {
        this.docid = docid;
        // The caller's list is stored by reference, not copied, so changes made to it before
        // sending become part of the request.
        this.permconfigs = cmds;
    }

    /**
     * One permission entry, filled only through the constructor; implementing Serializable lets it
     * pass through Java serialization.
     */
    public static class PermInfo implements Serializable{
        public String accessorid;
        public String accessortype;
        public long endtime;
        public String inheritpath;
        public int id;
        public boolean isallowed;
        public int permvalue;

        public PermInfo(String accessorid, String accessortype, long endtime, String inheritpath, int id, boolean isallowed, int permvalue) {
            this.accessorid = accessorid;
            this.accessortype = accessortype;
            this.endtime = endtime;
            this.inheritpath = inheritpath;
            this.id = id;
            this.isallowed = isallowed;
            this.permvalue = permvalue;
        }
    }
}
