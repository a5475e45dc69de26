/*
 * Mutable record of one upload: the local source path, the remote target path and an int status
 * code, read and written through plain getters and setters.
 */
package com.lanmeto.libcommon.bean.upload;

/**
 * 上传状态
 */
public class UploadStatusInfo {

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
//上传目标文件路径
    private String remotePath;
//待上传文件路径
    private String localPath;


    public UploadStatusInfo(){

    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads 0 until setStatus is called.
     */
    private int status;
}
