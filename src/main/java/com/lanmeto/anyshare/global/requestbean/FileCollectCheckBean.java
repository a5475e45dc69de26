/*
 * Request bean listing several docids at once for the favorites check endpoint; the ArrayList
 * passed in is kept by reference.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.util.ArrayList;

@Endpoint("favorites?method=check")
public class FileCollectCheckBean extends RequestBaseBean {

    public ArrayList<String> docids;

    public FileCollectCheckBean(ArrayList<String> docids) {
        this.docids = docids;
    }
}
