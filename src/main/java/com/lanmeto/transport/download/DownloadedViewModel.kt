/*
 * Keeps the download lists, in-progress tasks and finished items, as private ArrayLists and
 * exposes them through LiveData. The two load methods read DownloadDataManager on WorkThread, then
 * switch to the main thread to replace a list and post it. The other methods change a list for a
 * single event and post again. Each post hands out the same ArrayList instance, so observers hold
 * a live reference that later calls keep changing.
 */
package com.lanmeto.transport.download

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.thread.MainThread
import com.lanmeto.libcommon.thread.WorkThread
import com.lanmeto.libcommon.widget.recyclerview.NotifyItem
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.transport.backup.DownloadDataManager

/**
 * 下载列表的数据：下载中的任务和已下载的文件，随下载事件更新
 */
class DownloadedViewModel(application: Application) : AndroidViewModel(application) {
    val downloadingTasks = MutableLiveData<ArrayList<DownloadTaskData>>()
    val downloadedItems = MutableLiveData<ArrayList<ANObjectItem>>()
    /**
     * Carries a one-row change or removal for the finished list, so updateDownloaded and
     * removeDownloaded refresh a single row instead of reposting the whole list.
     */
    val notifyItem = MutableLiveData<NotifyItem>()
    /**
     * These lists belong to this model. The load callbacks change them on the main thread, and the
     * public mutators call LiveData.setValue, which throws off the main thread, so callers must be
     * on it too.
     */
    private val downloadingList = ArrayList<DownloadTaskData>()
    private val downloadedList = ArrayList<ANObjectItem>()

    fun loadDownloadingTasks() {
        WorkThread.getInstance().post {
            val tasks = DownloadDataManager.getInstance(getApplication()).getDownloading()
            // Switching back before touching downloadingList keeps every list change and setValue
            // on the main thread.
            MainThread.runOnMainThread {
                downloadingList.clear()
                downloadingList.addAll(tasks)
                downloadingTasks.value = downloadingList
            }
        }
    }

    fun loadDownloadedItems() {
        WorkThread.getInstance().post {
            val items = DownloadDataManager.getInstance(getApplication()).getDownloaded()
            MainThread.runOnMainThread {
                downloadedList.clear()
                downloadedList.addAll(items)
                downloadedItems.value = downloadedList
            }
        }
    }

    // 新任务加入队列
    fun addDownloading(task: DownloadTaskData) {
        // A task whose taskId is already listed is ignored; a clone is stored, so the caller's
        // object never becomes the list element.
        if (downloadingList.none { it.taskId == task.taskId }) {
            downloadingList.add(task.clone())
            downloadingTasks.value = downloadingList
        }
    }

    // 任务开始下载，移到最前
    fun updateDownloading(task: DownloadTaskData) {
        val index = downloadingList.indexOfFirst { it.taskId == task.taskId }
        if (index >= 0) {
            // The entry is taken out, replaced by what copyOf returns and put first: ids [a,b,c]
            // with an update for c give [c,a,b].
            downloadingList.add(0, downloadingList.removeAt(index).copyOf(task))
            downloadingTasks.value = downloadingList
        }
    }

    // 任务完成或取消，移出队列
    fun removeDownloading(task: DownloadTaskData) {
        // Posts only when at least one element matched.
        if (downloadingList.removeAll { it.taskId == task.taskId }) {
            downloadingTasks.value = downloadingList
        }
    }

    fun removeDownloadingList(tasks: List<DownloadTaskData>) {
        // One pass over the old list, with each element checked against every entry of tasks.
        if (downloadingList.removeAll { old -> tasks.any { it.taskId == old.taskId } }) {
            downloadingTasks.value = downloadingList
        }
    }

    fun clearDownloading() {
        downloadingList.clear()
        downloadingTasks.value = downloadingList
    }

    // 任务状态或进度变化
    fun updateDownloadingState(task: DownloadTaskData) {
        val index = downloadingList.indexOfFirst { it.taskId == task.taskId }
        if (index >= 0) {
            // The stored element stays where it is and copyOf is called on it with the incoming
            // task; its return value is not kept.
            downloadingList[index].copyOf(task)
            downloadingTasks.value = downloadingList
        }
    }

    fun addDownloaded(item: ANObjectItem) {
        // Dropping any entry with the same docid first moves a re-added item to the top: [A,B,C]
        // plus a new B gives [B,A,C].
        downloadedList.removeAll { it.docid == item.docid }
        downloadedList.add(0, item)
        downloadedItems.value = downloadedList
    }

    fun updateDownloaded(item: ANObjectItem) {
        val index = downloadedList.indexOfFirst { it.docid == item.docid }
        if (index >= 0) {
            // Only notifyItem is set with the changed index; downloadedItems is not reposted.
            downloadedList[index] = item
            notifyItem.value = NotifyItem.change(index)
        }
    }

    fun removeDownloaded(item: ANObjectItem) {
        val index = downloadedList.indexOfFirst { it.docid == item.docid }
        if (index >= 0) {
            downloadedList.removeAt(index)
            notifyItem.value = NotifyItem.remove(index)
        }
    }

    fun removeDownloadedList(items: List<ANObjectItem>) {
        // Each removal posts its own index, taken from the list as it stands after the earlier
        // removals: removing A and C from [A,B,C] posts remove(0), then remove(1).
        items.forEach { removeDownloaded(it) }
    }

    fun clearDownloaded() {
        downloadedList.clear()
        downloadedItems.value = downloadedList
    }
}
