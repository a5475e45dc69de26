package com.lanmeto.anyshare.zfive.transport.bean;

import org.json.JSONObject;

/**
 * Multipart upload state of one task, kept in the uploadId, partDocId, rev, currentPartNo,
 * isEnded and partInfo columns of the task tables.
 */
public class UploadExtraInfo {
    public String uploadId;
    public String partDocId;
    public String rev;
    /** next part to send */
    public int currentPartNo;
    /** all parts sent, only the final commit is left */
    public boolean isEnded;
    /** part number as a string mapped to [etag, size] */
    public JSONObject partInfo;
}
