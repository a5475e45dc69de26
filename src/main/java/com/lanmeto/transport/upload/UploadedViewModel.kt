/*
 * Keeps two in-memory lists for an upload screen, running tasks and completed documents, and loads
 * each from UploadDBUtils on a worker thread before applying the result on the main thread.
 * Changes to running tasks republish the whole uploadingList through its LiveData. Single
 * completed-item changes emit only the affected position through notifyLiveData, while the history
 * load and clear-all republish the whole uploadedList. The other mutators set LiveData values
 * directly, so callers must be on the main thread. toFileListPageActivity chains two HTTP
 * requests, folder attributes then doc type, before opening the file list page.
 */
package com.lanmeto.transport.upload

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.requestbean.EntrydocGetDoctypeBean
import com.lanmeto.libcommon.thread.MainThread
import com.lanmeto.libcommon.thread.WorkThread
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.widget.recyclerview.NotifyItem
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.module.bean.request.DirAttributeBean
import com.lanmeto.transport.R
import com.lanmeto.transport.backup.UploadDBUtils
import org.json.JSONException
import org.json.JSONObject

class UploadedViewModel(application: Application) : AndroidViewModel(application) {
    private val uploadingLiveData = MutableLiveData<ArrayList<UploadTaskData>>()
    private val uploadedLiveData = MutableLiveData<ArrayList<ANObjectItem>>()
    /**
     * Carries single-position insert, remove and change events for uploadedList rather than the
     * list itself.
     */
    private val notifyLiveData = MutableLiveData<NotifyItem>()
    fun getNotifyData(): MutableLiveData<NotifyItem> = notifyLiveData
    /**
     * Backing lists owned by this ViewModel; the LiveData objects hold these same instances, so
     * anyone holding them sees later in-place changes even before the next publish.
     */
    private val uploadingList = ArrayList<UploadTaskData>()
    private val uploadedList = ArrayList<ANObjectItem>()

    fun getUploadedHistory() {
        // Only the database read runs off the main thread; the list swap and publish are posted
        // back to it.
        WorkThread.getInstance().post(object : Runnable {
            override fun run() {
                val db = UploadDBUtils.getInstance(getApplication())
                val uploadedInfo = db.getUploaded()
                MainThread.runOnMainThread {
                    uploadedList.clear()
                    uploadedList.addAll(uploadedInfo)
                    // Applied on the main thread; the LiveData receives the same list
                    // instance that later main-thread calls keep changing.
                    getUploadedInfos().value = uploadedList
                }
            }
        })
    }

    fun getUploadedInfos(): MutableLiveData<ArrayList<ANObjectItem>> {
        return uploadedLiveData
    }

    fun getUploading() {
        WorkThread.getInstance().post(object : Runnable {
            override fun run() {
                val db = UploadDBUtils.getInstance(getApplication())
                val uploadingInfo = db.getUploading()
                MainThread.runOnMainThread {
                    uploadingList.clear()
                    uploadingList.addAll(uploadingInfo)
                    // Applied on the main thread, where LiveData allows setValue.
                    getUploadingInfos().value = uploadingList
                }
            }
        })
    }

    fun getUploadingInfos(): MutableLiveData<ArrayList<UploadTaskData>> {
        return uploadingLiveData
    }

    /**
     * Empties both backing lists when the ViewModel is destroyed, and any observer still holding
     * them then sees them empty.
     */
    override fun onCleared() {
        uploadingList.clear()
        uploadedList.clear()
        super.onCleared()
    }

    fun addTask(target: UploadTaskData) {
        // Stores target.clone() rather than target itself. A duplicate taskId is not checked, so
        // it is added again and later lookups find only the first copy.
        uploadingList.add(target.clone())
        uploadingLiveData.value = uploadingList
    }


    fun removeTask(target: UploadTaskData) {
        // Matches by taskId, not object identity. An unknown taskId leaves both the list and the
        // LiveData untouched.
        val index =
            uploadingList.indexOfFirst { TextUtils.equals(it.taskId, target.taskId) }
        if (index >= 0) {
            uploadingList.removeAt(index)
            uploadingLiveData.value = uploadingList
        }
    }

    fun updateTask(target: UploadTaskData) {
        val index =
            uploadingList.indexOfFirst { TextUtils.equals(it.taskId, target.taskId) }
        if (index >= 0) {
            // copyOf is called on the stored entry, so the slot keeps both its position and its
            // instance.
            uploadingList[index].copyOf(target)
            uploadingLiveData.value = uploadingList
        }
    }

    /**
     * Asks the eacp port for the type of docid. DocTypeCallback reduces the reply to a doctype
     * string or an ApiException for callback.
     */
    private fun getDocType(docid: String, callback: ConvertCallBack<String>) {
        HttpHelper.defaultBuilder()
            .port(SharedPreference.getEacp())
            .build()
            .postObject(
                EntrydocGetDoctypeBean(docid),
                DocTypeCallback(
                        callback
                )
            )
    }

    fun toFileListPageActivity(activity: BaseActivity) {
        val docid = SharedPreference.getMyimgDocid(SharedPreference.getUserId())
        // docid!! throws if SharedPreference has no value for this user. An empty id does nothing
        // at all, not even showing the loading dialog.
        if (docid!!.isNotEmpty()) {
            // Every outcome below calls cancelLoadingDialog to end this loading state.
            activity.showLoadingDialog()
            // First request: the attributes of docid on the efast port, whose name and modified
            // fields fill the ANObjectItem.
            HttpHelper.defaultBuilder()
                .port(SharedPreference.getEfast())
                .build()
                .postObject(
                    DirAttributeBean(docid),
                    object : HttpHelper.ResultCallback<String>() {
                        override fun onResult(resource: Resource<String>) {
                            when (resource.status) {
                                Resource.Status.SUCCESS -> try {
                                    val json = JSONObject(resource.data)
                                    val anObjectItem = ANObjectItem()
                                    anObjectItem.docid = docid
                                    anObjectItem.docname = json.getString("name")
                                    // The response's size is not read; the item passed on carries
                                    // -1.
                                    anObjectItem.size = -1
                                    anObjectItem.mModified =
                                        json.getLong("modified")
                                    val docid1 = anObjectItem.docid
                                    // The second request is made only after the first succeeds and
                                    // parses, and the loading dialog stays up until it answers.
                                    getDocType(docid1, object : ConvertCallBack<String> {
                                        override fun onSuccess(doctype: String) {
                                            activity.cancelLoadingDialog()
                                            anObjectItem.doctype = doctype
                                            // For example, username u and docname Photos give
                                            // u/Photos; with no stored username the path is
                                            // /Photos.
                                            val parentPath =
                                                SharedPreference.getString("username", "") + "/" + anObjectItem.docname
                                            ARouter.getInstance()
                                                .build("/file/FileListPageActivity")
                                                .withString("parentPath", parentPath)
                                                .withSerializable("anObjectItem", anObjectItem)
                                                .navigation()
                                        }

                                        override fun onError(error: ApiException) {
                                            activity.cancelLoadingDialog()
                                            // A missing object gets a fixed local message, and any
                                            // other error shows the errorMsg carried by the
                                            // exception.
                                            if (error.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                                                ToastUtils.showMessage(R.string.backup_img_folder_no_exit)
                                            } else {
                                                ToastUtils.showMessage(error.errorMsg)
                                            }
                                        }
                                    })
                                } catch (e: JSONException) {
                                    activity.cancelLoadingDialog()
                                    val error = resource.exception
                                    if (error.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS){
                                        ToastUtils.showMessage(R.string.backup_img_folder_no_exit)
                                    } else{
                                        ToastUtils.showMessage(error.errorMsg)
                                    }
                                }
                                // Applies the same message choice as the doc type error path.
                                Resource.Status.ERROR -> {
                                    activity.cancelLoadingDialog()
                                    val error = resource.exception
                                    if (error.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS){
                                        ToastUtils.showMessage(R.string.backup_img_folder_no_exit)
                                    } else{
                                        ToastUtils.showMessage(error.errorMsg)
                                    }
                                }
                                else -> {}
                            }
                        }
                    })
        }

    }

    /**
     * Removes only the first item with the same docid and emits a remove event at its old index. A
     * docid that is not in the list emits nothing.
     */
    fun deleteCompletedTask(item: ANObjectItem) {
        val index =
            uploadedList.indexOfFirst { TextUtils.equals(it.docid, item.docid) }
        if (index >= 0) {
            uploadedList.removeAt(index)
            notifyLiveData.value = NotifyItem.remove(index)
        }
    }

    fun updateCompletedTask(item: ANObjectItem) {
        val index =
            uploadedList.indexOfFirst { TextUtils.equals(it.docid, item.docid) }
        if (index >= 0) {
            // The slot now holds item itself, not a copy, so later changes to item show up in
            // uploadedList.
            uploadedList[index] = item
            notifyLiveData.value = NotifyItem.change(index)
        }
    }

    // Updates the matching task and moves it to the front of the list
    fun updateRunningTask(target: UploadTaskData) {
        val index =
            uploadingList.indexOfFirst { TextUtils.equals(it.taskId, target.taskId) }
        // A task already at index 0 is updated in place; a task at any later index is moved to the
        // front. For example, updating C in [A, B, C] leaves [C, A, B].
        if (index == 0) {
            uploadingList[index].copyOf(target)
        }else if (index > 0) {
            val removed = uploadingList.removeAt(index);
            uploadingList.add(0, removed.copyOf(target))
        }
        // Publishes even when no task matched, unlike updateTask.
        uploadingLiveData.value = uploadingList
    }

    fun deleteAllCompleteTask() {
        // Clears through the list LiveData rather than notifyLiveData, so observers receive the
        // whole, now empty, list.
        uploadedList.clear()
        uploadedLiveData.value = uploadedList
    }

    fun batchRemoveTask(targets: ArrayList<UploadTaskData>) {
        val needRemove = ArrayList<UploadTaskData>()
        // Matching entries are collected first because removing from uploadingList during forEach
        // would throw ConcurrentModificationException. The break stops at the first matching
        // target, so each entry is collected once even if targets repeat a taskId.
        uploadingList.forEach { bean ->
            for (target in targets) {
                if (TextUtils.equals(bean.taskId, target.taskId)) {
                    needRemove.add(bean)
                    break
                }
            }
        }
        // Publishes only when at least one task matched.
        if (needRemove.size > 0) {
            uploadingList.removeAll(needRemove)
            uploadingLiveData.value = uploadingList
        }
    }

    fun addCompleteTask(item: ANObjectItem) {
        // The newest completed item goes to the front, which matches the insert event at position
        // 0.
        uploadedList.add(0, item)
        notifyLiveData.value = NotifyItem.insert(0)
    }

    fun batchDeleteCompletedTask(items: List<ANObjectItem>) {
        // Each deletion looks up the index that remains after the earlier removals. Deleting A and
        // C from [A, B, C] therefore emits remove(0) and then remove(1).
        items.forEach {
            deleteCompletedTask(it)
        }
    }

}
