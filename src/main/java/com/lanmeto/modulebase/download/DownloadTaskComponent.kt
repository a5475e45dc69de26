/*
 * Fetches download details for a document from the server and then downloads the file to a local
 * path, reporting progress, completion and errors through a FileDownloadCallBack. download posts
 * the document id, domain and revision. If the returned need_watermark flag is false, it passes
 * the returned auth request straight to startDownload. If it is true, waterMarkDownload first
 * posts to the returned URL to get a second set of download details, then calls startDownload.
 * startDownload turns the auth request list into a URL and headers and drives this instance's
 * DownloadHelper, and cancel stops that helper and disposes requests under this instance's tag.
 */
package com.lanmeto.modulebase.download

import com.lanmeto.libcommon.bean.download.OsDownloadInfo
import com.lanmeto.libcommon.bean.error.ErrorInfo
import com.lanmeto.libcommon.http.DownloadHelper
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.rx.DisposableManager
import com.lanmeto.libcommon.utils.CustomUtil
import com.lanmeto.libcommon.utils.LogUtils
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.modulebase.module.bean.request.FileOsDownloadBean
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * @函数功能:下载组件、支持水印和非水印文件下载
 */
class DownloadTaskComponent {

    /**
     * Unique to each instance; download puts it on its request as the client tag, and cancel
     * passes the same value to DisposableManager.
     */
    private var downloadTaskComponentTag = this.toString()

    companion object
    {
        // 每次调用都返回新的实例
        @JvmStatic
        fun getInstance() : DownloadTaskComponent
        {
            // Each instance has its own tag and DownloadHelper, so a caller must keep the returned
            // object to be able to cancel that download.
            return DownloadTaskComponent()
        }
    }

    /**
     * One helper per instance, used by startDownload in both the plain and the watermark path and
     * stopped by cancel.
     */
    private val fileDownloadHelper = DownloadHelper.create()

    /**
     * onSuccess is called only when the caller's watermark mode differs from the server's,
     * carrying the server's code. onException is called only from the watermark path, with the
     * message "json_error".
     */
    interface FileDownloadCallBack{
        fun onComplete()

        fun onProgress(current : Long ,total : Long ,speed : String)

        fun onError(errorInfo: ErrorInfo)

        fun onException(exception: Exception?, message : String)

        fun onSuccess(message: String)
    }

    /**
     * @函数功能:下载
     * @参数:
     *      docId: 下载文件的 docId
     *      waterMark：水印参数
     */
    fun download(docId:String,rev:String,desFilePath:String,waterMark:String,fileDownloadCallBack: FileDownloadCallBack){
        // Tagged with this instance's tag, the same value cancel hands to DisposableManager.
        val billingAddress = HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).clientTag(downloadTaskComponentTag).build()

        val bodyParams = FileOsDownloadBean(docId,SharedPreference.getDomain(),rev)
        billingAddress.postObject(bodyParams,object :HttpHelper.ResultCallback<OsDownloadInfo>(){
            override fun onResult(resource: Resource<OsDownloadInfo>) {
                when(resource.status){
                    Resource.Status.SUCCESS->{
                        val downLoadInfo = resource.data
                        // Maps the server flag to the codes callers pass in waterMark. For
                        // example, need_watermark=true with waterMark="2" downloads, while
                        // waterMark="0" leads to onSuccess("2").
                        val waterMarkInfo = if (downLoadInfo.need_watermark){"2"}else{"0"}
                        // 判断传入的水印信息和返回信息是否同一类型，若一致则水印和非水印下载、否则返回
                        if (waterMark == waterMarkInfo){
                            // 水印文件
                            if (downLoadInfo.need_watermark){
                                // Index 1 of authrequest is used as the URL of the second request;
                                // startDownload likewise reads index 1 as the URL and entries from
                                // index 2 on as headers.
                                val downloadUrl = downLoadInfo.authrequest[1]
                                waterMarkDownload(downloadUrl,desFilePath,fileDownloadCallBack)
                            }
                            // 非水印文件
                            else{
                                startDownload(downLoadInfo.authrequest, desFilePath, fileDownloadCallBack)
                            }
                        }
                        else
                        {
                            // No download starts; the caller receives the server's mode code
                            // instead.
                            fileDownloadCallBack.onSuccess(waterMarkInfo)
                        }
                    }
                    // Statuses other than SUCCESS and ERROR, such as loading, are ignored.
                    Resource.Status.ERROR->{
                        val apiException = resource.exception
                        fileDownloadCallBack.onError(ErrorInfo.from(apiException))
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Posts to the URL from the first response. A successful reply must be JSON with an
     * authrequest field; it is then parsed as OsDownloadInfo, and its name replaces the file name
     * in desFilePath. A parse failure, a missing field or a name that resolves outside the target
     * directory is reported as onException(null, "json_error").
     */
    private fun waterMarkDownload(url : String , desFilePath: String ,fileDownloadCallBack: FileDownloadCallBack ){
        HttpHelper.defaultBuilder().host("").build().postRequest(url, object : HttpHelper.ResultCallback<String>(){
            override fun onResult(resource: Resource<String>) {
                when(resource.status){
                    Resource.Status.SUCCESS->{
                        try {
                            val json = JSONObject(resource.data)
                            if (json.has("authrequest")) {
                                val downLoadInfo = Gson().fromJson(json.toString(), OsDownloadInfo::class.java)
                                // Keeps everything up to and including the last slash, so
                                // "/a/b/x.doc" gives "/a/b/". With no slash, lastIndexOf is -1 and
                                // dirPath is empty.
                                val dirPath = desFilePath.substring(0, desFilePath.lastIndexOf("/") + 1)
                                val currentPath = dirPath + downLoadInfo.name
                                // Stops a server-supplied name such as "../x" from placing the
                                // file outside dirPath.
                                if (!isInsideDir(dirPath, currentPath)) {
                                    fileDownloadCallBack.onException(null, "json_error")
                                } else if (File(currentPath).length() < downLoadInfo.size || downLoadInfo.size == 0L) {// 未下载成功，继续下载
                                    startDownload(downLoadInfo.authrequest, currentPath, fileDownloadCallBack)
                                } else {// 水印文件已经下载成功
                                    fileDownloadCallBack.onComplete()
                                }
                            } else {
                                fileDownloadCallBack.onException(null, "json_error")
                            }
                        } catch (e: JSONException) {
                            fileDownloadCallBack.onException(null, "json_error")
                        }
                    }
                    Resource.Status.ERROR->{
                        val apiException = resource.exception
                        fileDownloadCallBack.onError(ErrorInfo.from(apiException))
                    }
                    else -> {}
                }

            }
        })
    }

    /**
     * Resolves both paths canonically and accepts filePath only if it lies strictly below dirPath;
     * an empty dirPath means the working directory. For example, base "/a/b" gives prefix "/a/b/",
     * so "/a/b/c" passes, while "/a/bc" and "/a/b" itself fail. Any IOException during resolution
     * counts as outside.
     */
    private fun isInsideDir(dirPath: String, filePath: String): Boolean {
        return try {
            val base = File(dirPath.ifEmpty { "." }).canonicalPath
            val prefix = if (base.endsWith(File.separator)) base else base + File.separator
            val target = File(filePath).canonicalPath
            target.startsWith(prefix) && target.length > prefix.length
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Index 1 of authRequest is the URL, passed through CustomUtil.getYDYWUrl. Each entry from
     * index 2 on is a header, split at its first colon and trimmed, so "Authorization : abc"
     * becomes Authorization -> "abc". A later duplicate key overwrites an earlier one, and
     * astransport is set after the loop, so it overrides any entry with that name.
     */
    private fun startDownload(
        authRequest: ArrayList<String>,
        desFilePath: String,
        fileDownloadCallBack: FileDownloadCallBack
    ) {
        val downHeaderMap = hashMapOf<String, String>()
        for (i in 2 until authRequest.size){
            val headerStr = authRequest[i]
            val index = headerStr.indexOf(":")
            val key = headerStr.substring(0,index).trim()
            val value = headerStr.substring(index+1).trim()
            downHeaderMap[key] = value
        }
        downHeaderMap["astransport"] = "true"

        val downloadUrl = CustomUtil.getYDYWUrl(authRequest[1])
        fileDownloadHelper.downloadWithHeaders(downloadUrl, desFilePath,downHeaderMap,true,object : DownloadHelper.DownloadCallback{
            // Per-download state of this callback: the time and byte count at the last speed
            // sample, starting at zero bytes.
            var lastProgressTime = System.currentTimeMillis()
            var lastProgressBytes = 0L

            override fun onError(e: Exception) {
                //416:Requested Range Not Satisfiable
                // 转换异常
                val apiException = ApiException.handleException(e)
                // 错误信息
                val errorMsg = apiException.throwable?.message?: ""
                // A 416 reply is recognised by its message text and reported as completion rather
                // than as an error.
                if (errorMsg.contains("Requested Range Not Satisfiable", ignoreCase = true)){
                    LogUtils.d("test", ">>> 416 Requested Range Not Satisfiable")
                    fileDownloadCallBack.onComplete()
                    return
                }
                fileDownloadCallBack.onError(ErrorInfo.from(apiException))
            }

            override fun onProgress(current: Long, total: Long) {
                val currentTime = System.currentTimeMillis()
                val timeDelta = currentTime - lastProgressTime
                val bytesDelta = current - lastProgressBytes

                // 更新速度每秒
                val speedString = if (timeDelta > 1000) {
                    // Integer math, e.g. 3000 bytes over 1500 ms gives 3000*1000/1500 = 2000
                    // bytes/s; multiplying first keeps rates under one byte per millisecond.
                    val speed = bytesDelta * 1000 / timeDelta
                    // Moving the sample point means the next speed covers only the bytes received
                    // since this update.
                    val speedStr = SdcardFileUtil.FormetFileSize(speed) + "/s"
                    lastProgressTime = currentTime
                    lastProgressBytes = current
                    speedStr
                } else {
                    "0KB/s"
                }
                // Updates within a second of the last sample report "0KB/s" rather than a rate
                // over a short interval.
                fileDownloadCallBack.onProgress(current,total,speedString)
            }

            override fun onComplete(path: String) {
                // The helper's path is dropped; in the watermark path it can differ from the
                // caller's desFilePath because the name comes from the server.
                fileDownloadCallBack.onComplete()
            }

        })
    }

    fun cancel(){
        // Stops this instance's helper, then disposes requests registered under this instance's
        // tag.
        fileDownloadHelper.cancel()
        DisposableManager.getInstance().dispose(downloadTaskComponentTag)
    }

}
