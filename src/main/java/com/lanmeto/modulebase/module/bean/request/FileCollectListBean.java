package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Lists the user's favourites (docid, name, path, size; size -1 for a folder). No fields of its own.
 */
@Endpoint("favorites?method=list")
public class FileCollectListBean extends RequestBaseBean {

}
