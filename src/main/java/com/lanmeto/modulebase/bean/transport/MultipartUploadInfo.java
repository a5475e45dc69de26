/*
 * Keeps the resume state of one multipart upload; UploadTaskDao builds it from a task row and
 * writes its fields back column by column.
 */
package com.lanmeto.modulebase.bean.transport;

import org.json.JSONObject;

/**
 * @Dec：大文件分段上传时，每段上传信息
 */
public class MultipartUploadInfo {

    public String uploadId;
    /**
     * 当前分片文档id
     */
    public String partDocId;
    /**
     * 版本
     */
    public String rev;
    /**
     * 当前的上传partNo
     */
    public int currentPartNo;
    /**
     * 全部分片的信息
     */
    public JSONObject partInfo;
    /**
     * 已合并对象
     */
    public boolean isEnded;
}
