/*
 * Turns a local file into an upload task and submits it to the shared transport provider. Callers
 * set the static currentParentItem first. prepareUpload copies fields from it into a new target
 * item and checks the target id and the network, then calls startUpload. startUpload checks that
 * the file exists, fills an UploadTaskData, and passes it to addUploadTask. The static fields are
 * shared across all instances, while targetItem and sizeThreshold belong to one helper.
 */
package com.lanmeto.modulebase.upload;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.UUIDUtils;
import com.lanmeto.modulebase.R;
import com.lanmeto.modulebase.bean.transport.UploadTaskData;
import com.lanmeto.modulebase.transport.TransportProviderHolder;

import java.io.File;

public class UploadTaskHelper {

    // --- 静态核心管理变量 (全局共享) ---
    public static boolean uploadRunning = false;
    /**
     * This must be non-null before prepareUpload or startUpload runs, since both dereference it.
     */
    public static ANObjectItem currentParentItem = null;
    public static String currentUploadDir = null;
    public static long lastUploadTime = 0;

    // --- 实例级临时变量 (不具备全局相关，实例可用) ---
    private ANObjectItem targetItem;
    private int sizeThreshold;

    /**
     * 构造函数：初始化大小阈值
     */
    public UploadTaskHelper(int sizeThreshold) {
        this.sizeThreshold = sizeThreshold;
    }

    /**
     * 准备上传任务
     *
     * @param uploadFileInfo 要上传的文件信息
     */
    public void prepareUpload(UploadFileInfo uploadFileInfo) {
        // 初始化一个新的 ANObjectItem 实例
        targetItem = new ANObjectItem();
        targetItem.docid = currentParentItem.mParentDocId;
        targetItem.doctype = currentParentItem.doctype;
        targetItem.typeName = currentParentItem.typeName;

        // 目标目录检查及网络检查
        if (targetItem.docid != null && !"oldbase".equals(targetItem.docid)) {
            // A task is queued only when docid is non-null, docid is not "oldbase", and this
            // network check passes; otherwise nothing is queued.
            if (NetWorkCheckUtils.checkBeforeSendReq()) {
                startUpload(uploadFileInfo);
            }
        }
    }

    /**
     * 执行文件上传的逻辑
     *
     * @param fileInfo 要上传的文件信息
     */
    public void startUpload(UploadFileInfo fileInfo) {
        // 1. 文件存在性检查
        boolean existed = fileExists(fileInfo.path);

        if (!existed) {
            ToastUtils.showMessage(R.string.toast_upload_fail_file_is_not_exist);
            return;
        }

        // 2. 构建上传任务数据
        ToastUtils.showMessage(R.string.toast_sync_uploading);
        // The large-file test is strict: with sizeThreshold 1000, a size of 1000 is not large but
        // 1001 is.
        UploadTaskData downloadTaskData = new UploadTaskData();

        // 判断是否是大文件
        downloadTaskData.largeFile = fileInfo.size > sizeThreshold;

        // This relies on prepareUpload having set targetItem; calling startUpload first leaves
        // objectItem null.
        downloadTaskData.objectItem = targetItem;

        // 初始化进度和状态
        downloadTaskData.progress = 0;
        downloadTaskData.state = 0;
        // Appending an empty string converts the generated id into the String type that taskId
        // uses.
        downloadTaskData.taskId = UUIDUtils.getUploadTaskId() + ""; // 生成唯一任务ID

        downloadTaskData.fileInfo = fileInfo;
        downloadTaskData.time = System.currentTimeMillis();
        downloadTaskData.onDup = AppConstants.CHECK_NAME_IF_SAME__AUTO_COVER;
        downloadTaskData.errorMsg = currentParentItem.otag;

        // 3. 提交上传任务
        TransportProviderHolder.getInstance().getTransportProvider().addUploadTask(downloadTaskData);
    }

    /**
     * 检查文件是否存在
     * @param path 文件路径
     * @return true 如果文件存在，否则 false
     */
    private boolean fileExists(String path) {
        // new File throws a NullPointerException for a null path, so fileInfo.path must be set.
        return new File(path).exists();
    }
}
