/*
 * Request bean for a file revision's play info, carrying docid, rev and an optional definition.
 */
package com.lanmeto.anyshare.global.requestbean;

import android.text.TextUtils;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("file?method=playinfo")
public class FilePlayInfoBean extends RequestBaseBean {

    public String docid;
    public String rev;
    public String definition;

    public FilePlayInfoBean(String docid, String rev, String definition) {
        this.docid = docid;
        this.rev = rev;
        // only the "sd" definition is sent along
        if(TextUtils.equals("sd", definition)){
            this.definition = definition;
        }
    }

}
