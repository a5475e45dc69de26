/*
 * Serializable holder for a file's download metadata, including its watermark flag and an
 * authrequest list.
 */
package com.lanmeto.libcommon.bean.download;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data class for download information.
 */

public class OsDownloadInfo implements Serializable {

    /**
     * Fixed so serialized forms stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = -137554777464212704L;
    public String rev;
    public String name;
    public String editor;
    public long modified;
    public long size;
    public long client_mtime;

    /**
     *  是否需要下载水印
     */
    public boolean need_watermark = false;

    public ArrayList<String> authrequest;
}
