/*
 * Request bean pairing a docid with a list of tags. The caller's list is held by reference, not
 * copied, so later edits to it are seen here.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.util.List;

@Endpoint("file?method=addtags")
public class FileAddTagsBean extends RequestBaseBean {

    public String docid;
    public List<String> tags;

    public FileAddTagsBean(String docid, List<String> tags) {
        this.docid = docid;
        this.tags = tags;
    }
}
