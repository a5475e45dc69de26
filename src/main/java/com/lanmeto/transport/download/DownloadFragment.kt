/*
 * Shows downloaded items in a RecyclerView under a header view that summarizes the downloading
 * tasks, and keeps both lists in step with download events. onPreload injects the router field,
 * registers with EventBus, attaches observers to the three LiveData streams of DownloadedViewModel
 * and then starts loading. DownloadCommand events are turned into view-model mutations, and the
 * resulting LiveData updates come back as adapter notifications, header counts and the empty-state
 * layout. Selection lives in each ANObjectItem's checked flag and the adapter's selectMode.
 * checkSelectAll reports the combined selection to the parent fragment and the host activity.
 */
package com.lanmeto.transport.download

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.base.BaseFragment
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SizeUtils
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.recyclerview.LinearLayoutManagerWrapper
import com.lanmeto.libcommon.widget.recyclerview.NotifyItem
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.modulebase.message.TaskMessages
import com.lanmeto.modulebase.provider.ViewListener
import com.lanmeto.modulebase.provider.TaskStateListener
import com.lanmeto.modulebase.provider.MainProvider
import com.lanmeto.modulebase.transport.TransportProviderHolder
import com.lanmeto.transport.R
import com.lanmeto.transport.download.downloading.DownloadingActivity
import com.lanmeto.transport.adapter.DownloadedItemAdapter
import com.lanmeto.transport.backup.DownloadDataManager
import com.lanmeto.transport.global.widget.TransportHeaderView
import com.vinpin.adapter.MultiItemTypeAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.module_ts_fragment_download.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadFragment : BaseFragment() {
    /**
     * Built in initViews. It stays nullable because the observers and event handlers check it
     * before touching the header.
     */
    private var downloadHeaderView: DownloadHeaderView? = null
    /**
     * Created on the first non-null downloadedItems emission in setRecyclerViewData and cleared in
     * onDestroy. Every later callback null-checks it, so after that the callbacks do nothing.
     */
    private var adapter: DownloadedItemAdapter? = null

    /**
     * Scoped to this fragment and built through the application-level AndroidViewModelFactory. The
     * first access needs hostActivity to be available, and onPreload is where that first access
     * happens.
     */
    private val viewModel: DownloadedViewModel by lazy {
        ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory.getInstance(hostActivity.application)).get(DownloadedViewModel::class.java)
    }

    /**
     * Filled in by ARouter.inject in onPreload. While it is null, openItem is skipped through the
     * safe call in onItemClicked.
     */
    @Autowired(name = "/main/MainProvider")
    @JvmField
    var mainProvider: MainProvider? = null

    companion object {
        @JvmStatic
        fun newInstance(): DownloadFragment {
            val params = Bundle()
            val fragment = DownloadFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun createView(): View {
        return View.inflate(fragmentContext, R.layout.module_ts_fragment_download, null)
    }

    /**
     * Undoes the EventBus registration made in onPreload. It also drops the adapter so
     * adapter-guarded code stops acting.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        adapter = null
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    override fun onPreload() {
        super.onPreload()
        ARouter.getInstance().inject(this)
        // EventBus rejects registering the same subscriber twice, so this guard keeps a repeated
        // onPreload from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The header shows the first task and the total count. For three tasks it gets tasks[0]
        // and 3. For a null or empty list it gets null and 0.
        viewModel.downloadingTasks.observe(this, Observer<ArrayList<DownloadTaskData>?> {
            if (downloadHeaderView != null) {
                downloadHeaderView!!.downloadingHeaderView.cleanAndRefreshData(if (it.isNullOrEmpty()) null else it[0], if (it == null) 0 else it.size)
                // The header is a selectable entry, so a change in downloading tasks can change
                // the aggregate selection while in select mode.
                if (adapter != null && adapter!!.selectMode) {
                    checkSelectAll()
                }
            }
            checkShowNoDataLayout()
        })

        // A null list leaves the adapter as it is, but the header count still drops to 0 and the
        // empty check still runs.
        viewModel.downloadedItems.observe(this, Observer<ArrayList<ANObjectItem>?> {
            if (it != null) {
                setRecyclerViewData(it)
            }
            if (adapter != null && adapter!!.selectMode) {
                checkSelectAll()
            }
            downloadHeaderView?.setDownloadedCount(it?.size ?: 0)
            checkShowNoDataLayout()
        })

        // Fine-grained changes to the downloaded list arrive here as single-item notifications
        // instead of a full list refresh.
        viewModel.notifyItem.observe(this, Observer<NotifyItem?> { item ->
            if (item != null) {
                when (item.type) {
                    NotifyItem.Type.CHANGE -> adapter?.notifyItemChanged(item.position)
                    NotifyItem.Type.MOVE -> adapter?.notifyItemMoved(item.fromPosition, item.toPosition)
                    NotifyItem.Type.INSERT -> adapter?.let {
                        it.notifyItemInserted(item.position)
                        // Items after the inserted one shift, so refresh them as well
                        val count = it.datas.size - item.position
                        // For example, with datas.size 5 and position 2, count is 3 and rows 2 to
                        // 4 are rebound. When position equals the size, count is 0 and the range
                        // call is skipped.
                        if (count > 0) {
                            it.notifyItemRangeChanged(item.position, count)
                        }
                    }
                    NotifyItem.Type.REMOVE -> adapter?.let {
                        it.notifyItemRemoved(item.position)
                        // Items after the removed one shift, so refresh them as well
                        val count = it.datas.size - item.position
                        if (count > 0) {
                            it.notifyItemRangeChanged(item.position, count)
                        }
                    }
                    else -> {
                    }
                }
                if (adapter != null && adapter!!.selectMode) {
                    checkSelectAll()
                }
                // The count is read from the adapter's data after the change, not from the
                // downloadedItems LiveData value.
                downloadHeaderView?.setDownloadedCount(adapter?.datas?.size ?: 0)
                checkShowNoDataLayout()
            }
        })

        // The observers are attached before the loads start.
        loadData()
    }

    override fun initViews() {
        super.initViews()
        // The header is built in code at full width. setRecyclerViewData later attaches it to the
        // list.
        downloadHeaderView = DownloadHeaderView(fragmentContext)
        downloadHeaderView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        downloadHeaderView?.downloadingHeaderView?.setOnSelectedLisenter(object : TransportHeaderView.OnSelectedListener {
            override fun onSelected(selected: Boolean, selectAll: Boolean) {
                // A selection change re-evaluates the aggregate. Otherwise the header opens the
                // full downloading screen.
                if (selected) {
                    checkSelectAll()
                } else {
                    startActivity(DownloadingActivity.newIntent(fragmentContext))
                    baseActivity.overrideNextTransition()
                }
            }

            override fun onLongClick(view: View) {
                // A null item with clearAll set makes the popup delete all downloading tasks
                // instead of one downloaded item.
                onItemLongClicked(null, view, true)
            }

        })

        checkShowNoDataLayout()
    }

    private fun loadData() {
        viewModel.loadDownloadingTasks()
        viewModel.loadDownloadedItems()
    }

    /**
     * The empty layout shows only when both lists are null or empty. INVISIBLE, unlike GONE, keeps
     * its layout space.
     */
    private fun checkShowNoDataLayout() {
        val values = viewModel.downloadingTasks.value
        val values1 = viewModel.downloadedItems.value
        val downloading = values == null || values.isEmpty()
        val downloaded = values1 == null || values1.isEmpty()
        ll_transport_no_data.visibility = if (downloading && downloaded) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The first call builds the adapter, click listeners, layout manager and header. Later calls
     * do not hand documents to the adapter; they only call notifyDataSetChanged.
     */
    private fun setRecyclerViewData(documents: ArrayList<ANObjectItem>) {
        if (adapter == null) {
            adapter = DownloadedItemAdapter(fragmentContext, documents)

            adapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(v: View, vh: RecyclerView.ViewHolder, pos: Int) {
                    if (adapter != null) {
                        // Wrapper positions count header rows, so one header and pos 3 map to
                        // datas index 2.
                        val position = pos - recyclerView_download.headersCount
                        if (position >= 0 && adapter!!.datas.size > position) {
                            val key = adapter!!.datas[position]
                            onItemClicked(key)
                        }
                    }
                }

                override fun onItemLongClick(v: View, vh: RecyclerView.ViewHolder, position: Int): Boolean {
                    // In select mode a long press is not consumed, so the normal click path
                    // toggles the item instead.
                    if (adapter == null || adapter!!.selectMode) {
                        return false
                    }
                    val pos = position - recyclerView_download.headersCount
                    if (pos >= 0 && adapter!!.datas.size > pos) {
                        val key = adapter!!.datas[pos]
                        onItemLongClicked(key, v, false)
                    }
                    // The press is reported as handled even when the index falls outside the data.
                    return true
                }

            })
            recyclerView_download.layoutManager = LinearLayoutManagerWrapper(fragmentContext)
            recyclerView_download.itemAnimator = DefaultItemAnimator()

            (recyclerView_download.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            recyclerView_download.setWrapperAdapter(adapter!!)
            // A View may have only one parent, and adding it to a second one throws, so the header
            // is detached first.
            if (downloadHeaderView?.parent != null) {
                (downloadHeaderView?.parent as ViewGroup).removeView(downloadHeaderView)
            }
            recyclerView_download.addHeaderView(downloadHeaderView)
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Leaving select mode clears every checked flag. Entering it recomputes the aggregate for the
     * parent and activity listeners.
     */
    fun setMultiSelectMode(selectMode: Boolean) {
        downloadHeaderView?.downloadingHeaderView?.setMultiSelectMode(selectMode)
        if (adapter != null) {
            adapter!!.selectMode = selectMode
        }
        if (!selectMode) {
            if (adapter != null) {
                for (item in adapter!!.datas) {
                    item.checked = false
                }
            }
        }
        adapter?.notifyDataSetChanged()
        if (selectMode) {
            checkSelectAll()
        }
    }

    /**
     * Sets the header's all-selected state and every item's checked flag to the same value, then
     * reports the new aggregate.
     */
    fun setSelectAll(selected: Boolean) {
        downloadHeaderView?.downloadingHeaderView?.setSelectAll(selected)
        if (adapter != null) {
            val iterator = adapter!!.datas.iterator()
            while (iterator.hasNext()) {
                iterator.next().checked = selected
            }
            adapter!!.notifyDataSetChanged()
            checkSelectAll()
        }
    }

    private fun onItemClicked(item: ANObjectItem) {
        // In select mode a tap only toggles the item's check. Outside it, the item is opened.
        if (adapter != null && adapter!!.selectMode) {
            item.checked = !item.checked
            adapter!!.notifyDataSetChanged()
            checkSelectAll()
        } else {
            // The provider receives a clone of the tapped item together with the adapter's own
            // data list, or an empty list when there is no adapter.
            val item = item.clone()
            mainProvider?.openItem(fragmentContext, item, adapter?.datas ?: ArrayList<ANObjectItem>())
        }
    }

    /**
     * rm down item long click
     *
     * @param item
     * @param v
     * @param clearAll
     */
    private fun onItemLongClicked(item: ANObjectItem?, v: View, clearAll: Boolean) {
        // The popup content is a single text view built in code. The PopupWindow below is sized -2
        // by -2, which is WRAP_CONTENT, and is focusable.
        val pw_textview = TextView(fragmentContext)
        pw_textview.setText(R.string.transport_clear_all)
        pw_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        pw_textview.setTextColor(ValuesUtil.getColor(R.color.white))
        pw_textview.setBackgroundResource(R.drawable.clear_pop)
        pw_textview.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pw_textview.setPadding(0, 0, 0, SizeUtils.dp2px(12f))
        pw_textview.gravity = Gravity.CENTER

        // 创建PopupWindow
        val mPopWindow = PopupWindow(pw_textview, -2, -2, true)
        mPopWindow.setBackgroundDrawable(ColorDrawable())//点击窗口外消失
        mPopWindow.isOutsideTouchable = true
        pw_textview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mPopWindow.dismiss()
                // clearAll deletes every task currently held in downloadingTasks. Otherwise only
                // the given downloaded item is passed to DownloadDataManager.updateDownloaded.
                if (clearAll) {
                    TransportProviderHolder.getInstance().transportProvider.deleteDownloading(viewModel.downloadingTasks.value)
                } else {
                    DownloadDataManager.getInstance(fragmentContext).updateDownloaded(item)
                }
            }
        })

        // The popup is centered horizontally and placed 50 pixels above the view's top on screen.
        // A view at y 400 puts it at y 350.
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        mPopWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL or Gravity.TOP, 0, location[1] - 50)
    }

    /**
     * ThreadMode.MAIN delivers these events on the main thread, so the view-model mutations and
     * toasts below run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TaskMessages.DownloadCommand) {
        // 1xx codes concern downloading tasks, 2xx codes downloaded items
        when (event.type) {
            TaskMessages.DownloadCommand.TASK_ADDED -> viewModel.addDownloading(event.task)
            TaskMessages.DownloadCommand.TASK_STARTED -> viewModel.updateDownloading(event.task)
            TaskMessages.DownloadCommand.TASK_REMOVED -> viewModel.removeDownloading(event.task)
            TaskMessages.DownloadCommand.TASKS_REMOVED -> viewModel.removeDownloadingList(event.tasks)
            TaskMessages.DownloadCommand.TASKS_CLEARED -> viewModel.clearDownloading()
            TaskMessages.DownloadCommand.TASK_UPDATED -> viewModel.updateDownloadingState(event.task)
            // A finished task's object item is added to the downloaded list. Its removal from the
            // downloading list comes from other commands.
            TaskMessages.DownloadCommand.TASK_FINISHED -> viewModel.addDownloaded(event.task.objectItem)
            TaskMessages.DownloadCommand.ALL_TASKS_FINISHED -> {
                // A completion toast appears only when a task is attached and it is not being
                // opened as a file.
                if (event.task != null) {
                    if (!event.task.isOpenFile) ToastUtils.showMessage(R.string.download_status_completed)
                }
            }
            TaskMessages.DownloadCommand.TASK_FAILED -> {
                // The failed task is updated in the downloading list before any message is
                // shown.
                viewModel.updateDownloadingState(event.task)
                // Status 7 needs no failure message
                if (event.task != null && event.task.status != 7) {
                    // Each known error code maps to its own toast. Several of them format the
                    // item's display name into the message, and any other code shows the task's
                    // own error message.
                    when (event.task.errorCode) {
                        ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                            val text1 = fragmentContext.resources.getString(R.string.dialog_download_no_permission_do_operation)
                            ToastUtils.showMessage(String.format(text1, event.task.objectItem.display))
                        }
                        ErrorCodeConstants.DOWNLOAD_FAILED_EXCEEDED_LIMIT -> ToastUtils.showMessage(R.string.download_failed_exceeded_limit)
                        ErrorCodeConstants.START_ADDING_WATERMARK, ErrorCodeConstants.FILE_ADDING_WATERMARK -> ToastUtils.showMessage(R.string.watermark_making_please_wait)
                        ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                            val text = fragmentContext.resources.getString(R.string.dialog_download_object_requested_not_exists)
                            ToastUtils.showMessage(String.format(text, event.task.objectItem.display))
                        }
                        ErrorCodeConstants.FILE_NAME_TOO_LONG -> ToastUtils.showMessage(R.string.file_name_too_long_download)
                        ErrorCodeConstants.FILE_PATH_TOO_LONG -> ToastUtils.showMessage(R.string.file_path_too_long_download)
                        ErrorCodeConstants.ANTIVIRUS_CODE -> ToastUtils.showMessage(R.string.scanning_virus_try_later)
                        ErrorCodeConstants.FILE_ADD_WATERMARK_FAILURE -> ToastUtils.showMessage(R.string.watermark_make_fail_not_down, event.task.objectItem.display)
                        ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> {
                            val text = fragmentContext.resources.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel)
                            ToastUtils.showMessage(String.format(text, event.task.objectItem.display))
                        }
                        ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED-> {
                            val text = ValuesUtil.getString(R.string.toast_download_fail_filesize_beyond)
                            // The message is filled with the document name and the transfer size
                            // limit, formatted by SdcardFileUtil.
                            ToastUtils.showMessage(String.format(text, event.task.objectItem.docname, SdcardFileUtil.formetFileSize(event.task.fileTransportLimitSize)))
                        }
                        else -> ToastUtils.showMessage(event.task.errormsg)

                    }
                }

            }

            // The 2xx commands change only the downloaded list held by the view model.
            TaskMessages.DownloadCommand.FINISHED_ITEM_UPDATED -> viewModel.updateDownloaded(event.item)
            TaskMessages.DownloadCommand.FINISHED_ITEM_REMOVED -> viewModel.removeDownloaded(event.item)
            TaskMessages.DownloadCommand.FINISHED_ITEMS_REMOVED -> viewModel.removeDownloadedList(event.items)
            TaskMessages.DownloadCommand.FINISHED_ITEMS_CLEARED -> viewModel.clearDownloaded()
        }
    }

    /**
     * The returned Observable is cold, so nothing is deleted until a caller subscribes. The
     * checked items, however, are gathered as soon as this method is called.
     */
    fun deleteDownload(): Observable<Boolean> {
        // Checked downloaded items are collected here on the main thread, where finished downloads
        // change the list, before the io work starts.
        val selectList = ArrayList<ANObjectItem>()
        adapter?.datas?.forEach { item ->
            if (item.checked) {
                selectList.add(item)
            }
        }
        return Observable.create<Boolean> {
            if (downloadHeaderView != null) {
                // Downloading tasks are deleted only when the header is in edit mode and marked
                // all-selected.
                if (downloadHeaderView!!.downloadingHeaderView.isEditMode && downloadHeaderView!!.downloadingHeaderView.isAllSelected) {
                    val values = viewModel.downloadingTasks.value
                    if (values != null) {
                        // A new ArrayList copy of the current tasks is handed to the provider.
                        TransportProviderHolder.getInstance().transportProvider.deleteDownloading(ArrayList(values))
                    }
                }
            }
            DownloadDataManager.getInstance(fragmentContext).batchDeleteDownloaded(selectList)
            // This always emits true once. The work runs on the Schedulers.io() scheduler and the result
            // arrives on the main thread.
            it.onNext(true)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Counts the checked downloaded items and reports the combined selection. With no adapter, the
     * null size never equals the count. With an empty list, 0 equals 0, so the list counts as all
     * selected.
     */
    private fun checkSelectAll() {
        var selectAll = false
        var downloadSelect = false
        var downloadCount = 0
        adapter?.datas?.forEach {
            if (it.checked) {
                downloadCount++
            }
        }
        if (adapter?.datas?.size == downloadCount) {
            selectAll = true
        }

        // In edit mode the parent is told "all selected" only when both the header and every list
        // item are selected. Otherwise only the list decides.
        if (parentFragment is ViewListener) {
            (parentFragment as ViewListener).onToggled(if (downloadHeaderView?.downloadingHeaderView?.isEditMode == true) {
                // The downloading header counts as one more selectable entry
                downloadSelect = downloadHeaderView?.downloadingHeaderView?.isAllSelected == true
                downloadSelect && selectAll
            } else {
                selectAll
            })
        }

        // The activity gets the number of selected entries. For example, 3 checked items plus a
        // selected header gives 4.
        if (activity is TaskStateListener) {
            (activity as TaskStateListener).onProgressChanged(downloadCount + if (downloadSelect) 1 else 0)
        }
    }
}
