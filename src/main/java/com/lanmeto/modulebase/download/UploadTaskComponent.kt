/*
 * Uploads a large file in numbered parts and then finishes the upload, reporting each stage
 * through a LargeFileUploadCallBack. startUploadLargeFile registers the upload and gets an upload
 * id. A chain then repeats for each part: getPartFileAuthRequest fetches a signed request for one
 * part number, startUploadPartFile sends that part's temp file, and on success it requests the
 * next part until no segments remain. The finishing steps start at
 * getAllPartFileCompletedAuthRequest, which nothing in this class calls: it posts the part list,
 * forwards a multipart body to the address the server returns, then calls setUploadComplete, whose
 * EndUploadCallback reports onEndUploadSuccess. The canceled flag and the shared client tag let
 * cancel stop the chain and dispose pending requests.
 */
package com.lanmeto.modulebase.download

import android.text.TextUtils
import com.lanmeto.libcommon.bean.error.ErrorInfo
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.UploadHelper
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.rx.DisposableManager
import com.lanmeto.libcommon.utils.CustomUtil
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.StringUtil
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.example.asacpubliclibrary.utils.FileUtils
import com.lanmeto.modulebase.module.bean.request.OsCompleteUploadBean
import com.lanmeto.modulebase.module.bean.request.OsEndUploadBean
import com.lanmeto.modulebase.module.bean.request.OsInitMultiUploadBean
import com.lanmeto.modulebase.module.bean.request.OsUploadPartBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import java.io.File
import java.util.HashMap
import java.util.Locale

class UploadTaskComponent {

    private val fileUploadHelper = UploadHelper.create()
    /**
     * The object's default toString text serves as the client tag for both HTTP helpers built
     * here, so cancel can dispose all of this instance's requests by that one tag.
     */
    private val uploadTaskComponentTag = this.toString()
    /**
     * All metadata calls (init, part auth, complete, end) go through this helper on the port read
     * from SharedPreference.getEfast; the final part-list upload uses a separate helper.
     */
    private val httpHelper = HttpHelper.defaultBuilder()
        .port(SharedPreference.getEfast())
        .clientTag(uploadTaskComponentTag)
        .build()

    /**
     * Checked before each part is sent and before the next part's request is made;
     * getPartFileAuthRequest clears it, so a cancel only holds until that method is called again.
     */
    private var canceled = false

    /**
     * Base callbacks: progress and speed text, a fatal error that ends the upload, and the final
     * success carrying the server's modified time.
     */
    interface FileUploadCallBack {
        fun onProgress(current: Long, total: Long, speed: String)
        fun onError(e: Exception?, errorInfo: ErrorInfo?)
        fun onEndUploadSuccess(docId: String, rev: String, fileTime: Long, name: String)
    }

    /**
     * Adds the per-part stages: onLargeFileInitialized once after registration, onNextPart after
     * each part that has a successor, onPartCompleted only after the last part, and onPartError
     * when a single part's auth or transfer fails.
     */
    interface LargeFileUploadCallBack : FileUploadCallBack {
        fun onLargeFileInitialized(uploadId: String, docId: String, name: String?, rev: String)

        fun onPartCompleted(uploadId: String, partNo: Int, tag: String, partSize: Int)

        fun onNextPart(uploadId: String, partNo: Int, tag: String, partSize: Int, nextPartNo: Int)

        fun onPartError(partNo: Int, e: Exception?, errorInfo: ErrorInfo?)
    }

    /**
     * Handles the end-upload response. It reports the rev given to its constructor, not one from
     * the response, and uses 0 as the time when the body has no "modified" field.
     */
    internal class EndUploadCallback(private val largeFileUploadCallBack: LargeFileUploadCallBack, private val docId: String, private val rev: String, private val name: String) : HttpHelper.ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val jsonObject = JSONObject(resource.data)
                    val fileTime = jsonObject.optLong("modified", 0)
                    this.largeFileUploadCallBack.onEndUploadSuccess(docId, this.rev, fileTime, name)
                }
                Resource.Status.ERROR -> {
                    var errorInfo = ErrorInfo.from(resource.exception)
                    this.largeFileUploadCallBack.onError(resource.exception, errorInfo)
                }
                else -> {}
            }
        }
    }

    /**
     * The chain begins at partNo rather than at 1, so a caller can start at a later part. byteSize
     * is the fixed part length that the progress math assumes for every part before the current
     * one.
     */
    fun startUploadLargeFile(docId: String, fileName: String?,
                             file: File, onDup: Int, byteSize: Int, partNo: Int,
                             editedRev: String, largeFileUploadCallBack: LargeFileUploadCallBack) {
        val length = file.length()
        val fName = fileName ?: file.name
        // lastModified is in milliseconds, so multiplying by 1000 sends the time in microseconds.
        val mTime = file.lastModified() * 1000
        val bean= OsInitMultiUploadBean(docId,length,fName,file,mTime,onDup,editedRev)
        httpHelper.postObject(bean,object : HttpHelper.ResultCallback<String>(){
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        val jsonObject = JSONObject(resource.data)
                        val uploadDocId = jsonObject.optString("docid")
                        val name = jsonObject.optString("name")
                        val rev = jsonObject.optString("rev")
                        val uploadId = jsonObject.optString("uploadid")
                        // The name checked is the one the server returned, which may differ from
                        // the requested one. A name over 255 UTF-8 bytes ends the upload through
                        // onError before onLargeFileInitialized is called and before any part is
                        // sent.
                        if (!TextUtils.isEmpty(name)) {
                            val stringUtf8BytesLength = StringUtil.getStringUtf8BytesLength(name)
                            if (stringUtf8BytesLength > 255) {
                                val errorInfo = ErrorInfo()
                                errorInfo.code = ErrorCodeConstants.FILE_NAME_TOO_LONG
                                errorInfo.msg = ValuesUtil.getString(R.string.file_name_too_long_upload)
                                largeFileUploadCallBack.onError(null, errorInfo)
                                return
                            }
                        }
                        // set new filename
                        var newName: String? = null
                        // newName stays null when the server kept the requested name, so the
                        // callback receives a non-null name only for a rename.
                        if (name != fName) {
                            newName = name
                        }
                        largeFileUploadCallBack.onLargeFileInitialized(uploadId, uploadDocId, newName, rev)
                        // Parts are requested under the server's docid, rev and name, not the
                        // caller's values.
                        getPartFileAuthRequest(uploadDocId, file, rev, name, uploadId, byteSize, partNo, largeFileUploadCallBack)
                    }
                    Resource.Status.ERROR -> {
                        var errorInfo = ErrorInfo.from(resource.exception)
                        largeFileUploadCallBack.onError(null, errorInfo)
                    }
                    else -> {}
                }
            }
        })
    }

    fun getPartFileAuthRequest(docId: String, file: File, rev: String, name: String, uploadId: String, byteSize: Int, partNo: Int, largeFileUploadCallBack: LargeFileUploadCallBack) {
        // Clearing the flag here lets a caller resume by calling this method after cancel.
        canceled = false
        val partNoText = partNo.toString()
        val domain = SharedPreference.getDomain()
        val bean = OsUploadPartBean(docId,rev,uploadId,partNoText,domain)
        httpHelper.postObject(bean,object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        val jsonObject = JSONObject(resource.data)
                        // The authrequests object is keyed by the part number as text. Its array
                        // holds the HTTP method at index 0, the URL at index 1 and "Name: value"
                        // header lines from index 2 on.
                        val array = jsonObject.getJSONObject("authrequests").getJSONArray(partNoText)
                        startUploadPartFile(array, file, docId, rev, name, uploadId, byteSize, partNo, largeFileUploadCallBack)
                    }
                    Resource.Status.ERROR -> {
                        var errorInfo = ErrorInfo.from(resource.exception)
                        largeFileUploadCallBack.onPartError(partNo, resource.exception, errorInfo)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * 上传单个子文件
     */
    private fun startUploadPartFile(
        authRequest: JSONArray,
        file: File,
        docId: String,
        rev: String,
        name: String,
        uploadId: String,
        byteSize: Int,
        partNo: Int,
        largeFileUploadCallBack: LargeFileUploadCallBack
    ) {
        if (canceled) {
            return
        }

        // A name containing any of / : ? * " < > | throws instead of calling back, and only when
        // the file exists.
        if (file.exists() && ".*[/:?*\"<>|].*".toRegex().matches(file.name)) {
            // 文件名含有特殊字符串
            throw IllegalArgumentException("illeaglFilename")
        }

        // An empty file is sent as a single part of size 0.
        val partSize = if (file.length() == 0L) 0 else FileUtils.getSegmentLength(file, byteSize, partNo)

        val headers = HashMap<String, String>()
        // Each header line is split at its first colon, so a value that contains colons stays
        // whole.
        for (i in 2 until authRequest.length()) {
            val string = authRequest.get(i) as String
            val position = string.indexOf(":")
            headers.put(string.substring(0, position).trim { it <= ' ' }, string.substring(position + 1).trim { it <= ' ' })
        }

        val uploadPartTempFile = FileUtils.getUploadPartTempFile(file, byteSize, partNo, partSize)
        // A missing part file ends the whole upload through onError with code 700003, not through
        // onPartError.
        if (uploadPartTempFile == null) {
            val errorInfo = ErrorInfo()
            errorInfo.code = ErrorCodeConstants.FILE_NOT_EXIST
            errorInfo.msg = ValuesUtil.getString(R.string.toast_upload_fail_file_is_not_exist)
            largeFileUploadCallBack.onError(null, errorInfo)
            return
        }
        headers.put("astransport", "true")

        val url = CustomUtil.getYDYWUrl(authRequest.get(1) as String)
        // Index 0 of the auth array is passed as the HTTP method.
        fileUploadHelper.uploadFile(
            authRequest.get(0) as String,
            url, headers, uploadPartTempFile,object : UploadHelper.UploadCallback {
                // lastLen and time belong to this part's callback object, so each part starts a
                // new speed sample.
                private var lastLen = 0L
                private var time = System.currentTimeMillis()

                override fun onResult(response: Response<String>) {
                    // Progress assumes every earlier part was a full byteSize. For example, with
                    // byteSize 4194304, partNo 3 and partSize 1000000, current is 1000000 + 2 *
                    // 4194304 = 9388608.
                    val current = partSize + (partNo - 1).toLong() * byteSize
                    // Setting lastLen to the part's start offset on the first result makes the
                    // speed count only the bytes of this part.
                    if (lastLen == 0L) {
                        lastLen = (partNo - 1).toLong() * byteSize
                    }
                    val currentTime = System.currentTimeMillis()
                    var speed = "0KB/s"
                    val time1 = currentTime - time
                    val fileLen = current - lastLen
                    // Speed is computed only when more than a second has passed since the callback
                    // was created; a faster part reports "0KB/s".
                    if (time1 > 1000) {
                        // Multiplying before dividing keeps rates under one byte per
                        // millisecond. For example, 500000 bytes in 2000 ms gives
                        // 500000 * 1000 / 2000 = 250000 bytes per second.
                        val fileSize1 = fileLen * 1000 / time1
                        val fileSize = SdcardFileUtil.FormetFileSize(fileSize1)
                        speed = "$fileSize/s"
                        time = currentTime
                        lastLen = current
                    }
                    largeFileUploadCallBack.onProgress(current, file.length(), speed)

                    val headers = response.headers()
                    var hasEtag1 = false
                    var hasEtag2 = false
                    for (name in headers.names()) {
                        if ("etag".equals(name, ignoreCase = true)) {
                            hasEtag1 = true
                        }

                        if ("Content-MD5".equals(name, ignoreCase = true)) {
                            hasEtag2 = true
                        }
                    }
                    var tag = ""
                    // The etag header is preferred over Content-MD5; if neither is present the tag
                    // is empty.
                    if (hasEtag1) {
                        tag = headers["etag"].toString()
                    } else if (hasEtag2) {
                        tag = headers["Content-MD5"].toString()
                    }
                    // onNextPart fires before the next auth request. The canceled check comes
                    // before getPartFileAuthRequest because that method would clear the flag.
                    if (FileUtils.hasMoreSegments(file, byteSize, partNo)) {
                        largeFileUploadCallBack.onNextPart(uploadId, partNo, tag, partSize, partNo + 1)
                        if (!canceled) {
                            getPartFileAuthRequest(docId, file, rev, name, uploadId, byteSize, partNo + 1, largeFileUploadCallBack)
                        }
                    } else {
                        // The file returned for part number -1 is deleted before onPartCompleted,
                        // which fires only for the last part.
                        FileUtils.getUploadPartTempFile(file, byteSize, -1, partSize).delete()
                        largeFileUploadCallBack.onPartCompleted(uploadId, partNo, tag, partSize)
                    }
                }

                override fun onError(exception: Exception?) {
                    val errorInfo = ErrorInfo.from(exception as ApiException)
                    largeFileUploadCallBack.onPartError(partNo, exception, errorInfo)
                }

                override fun onProgress(current: Long, total: Long) {
                }

            }
        )
    }

    fun getAllPartFileCompletedAuthRequest(docId: String, rev: String, name: String, uploadId: String, partInfo: JSONObject, editedRev: String, largeFileUploadCallBack: LargeFileUploadCallBack) {
        // The org.json object goes through its text form to become the Gson JsonObject the request
        // bean needs.
        val jsonObject = Gson().fromJson(partInfo.toString(), JsonObject::class.java)
        val domain = SharedPreference.getDomain()
        val bean = OsCompleteUploadBean(docId,rev,uploadId,jsonObject,domain)

        httpHelper.postObject(bean,object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        val responseHeaders = resource.headers
                        var boundary = ""
                        val ContentType = responseHeaders["Content-Type"]
                        if (null != ContentType) {
                            // For a Content-Type such as "multipart/mixed; boundary=abc", the
                            // second ";" piece is " boundary=abc" and the text after "=" gives
                            // "abc". With no boundary parameter, boundary stays empty.
                            val bodyType = ContentType.split(";".toRegex())
                            if (bodyType.size > 1 && bodyType[1].contains("boundary")) {
                                boundary = bodyType[1].split("=".toRegex())[1]
                            }
                        }
                        uploadLargeFileEnded(docId, rev, name, resource.data, boundary, editedRev, largeFileUploadCallBack)
                    }
                    Resource.Status.ERROR -> {
                        var errorInfo = ErrorInfo.from(resource.exception)
                        largeFileUploadCallBack.onError(resource.exception, errorInfo)
                    }
                    else -> {}
                }
            }
        })
    }

    private fun uploadLargeFileEnded(docId: String, rev: String, name: String, result: String, boundary: String, editedRev: String, largeFileUploadCallBack: LargeFileUploadCallBack) {
        // Splitting on "--" plus the boundary leaves the text before the first delimiter at index
        // 0. Index 1 is the body to forward and index 2 is JSON whose "authrequest" array has the
        // same layout as a part's auth array.
        val list = result.split("--$boundary")
        val body = list[1].trim { it <= ' ' }
        val submitBody = list[2].trim { it <= ' ' }
        val jsonObject = JSONObject(submitBody)
        val array = jsonObject.getJSONArray("authrequest")
        val url = CustomUtil.getYDYWUrl(array.get(1) as String)
        val headers = HashMap<String, String>()
        for (i in 2 until array.length()) {
            val s = array.get(i) as String
            val position = s.indexOf(":")
            headers.put(s.substring(0, position).trim { it <= ' ' }, s.substring(position + 1).trim { it <= ' ' })
        }
        headers.put("astransport", "true")
        // This helper sends no user or token id and sets no port. It keeps the same client tag so
        // cancel still disposes its request.
        val helper = HttpHelper.defaultBuilder()
            .clientTag(uploadTaskComponentTag)
            .userId(null)
            .tokenId(null)
            .build()
        val callback = object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        setUploadComplete(docId, rev, name, editedRev, largeFileUploadCallBack)
                    }
                    Resource.Status.ERROR -> {
                        var errorInfo = ErrorInfo.from(resource.exception)
                        largeFileUploadCallBack.onError(resource.exception, errorInfo)
                    }
                    else -> {}
                }
            }
        }
        // The method name is compared in upper case: POST goes through postWithBody and PUT
        // through postText. Any other method sends nothing, and no callback follows.
        when ((array.get(0) as String).uppercase(Locale.getDefault())) {
            "POST" -> helper.postWithBody(url, body, headers, callback)
            // PUT
            "PUT" -> helper.postText(url, body, headers, callback)
        }
    }

    /**
     * 多页上传到efast中，结束上传。
     */
    fun setUploadComplete(docId: String, rev: String, name: String, editedRev: String, largeFileUploadCallBack: LargeFileUploadCallBack) {
        // The original rev and editedRev go to the end request, and EndUploadCallback turns the
        // response into onEndUploadSuccess or onError.
        httpHelper.postObject(OsEndUploadBean(docId,rev,editedRev),EndUploadCallback(largeFileUploadCallBack,docId,rev,name))
    }

    /**
     * The flag stops the part chain at its next check, the upload helper's cancel acts on the part
     * transfer, and disposing by the tag acts on requests made with this instance's client tag.
     */
    fun cancel() {
        this.canceled = true
        this.fileUploadHelper.cancel()

        DisposableManager.getInstance().dispose(this.uploadTaskComponentTag)
    }

}
