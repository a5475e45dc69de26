/*
 * Shows the upload screen: a header with the current upload and backup state, followed by a list
 * of finished uploads held by a view model. onPreload injects router fields, registers on the
 * event bus, attaches observers to three LiveData streams (uploading tasks, finished items,
 * per-item change notices) and then calls loadData. Upload commands arriving on the bus are
 * forwarded to the view model, whose LiveData then refreshes the list, the header counts and the
 * empty-state layout. Selection lives in each item's checked flag and the adapter's selectMode,
 * and checkSelectAll reports the totals to the parent fragment and host activity. deleteUpload
 * removes selected entries on an IO thread.
 */
package com.lanmeto.transport.upload

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.base.BaseFragment
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.SizeUtils
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.HeaderRecyclerView
import com.lanmeto.libcommon.widget.recyclerview.LinearLayoutManagerWrapper
import com.lanmeto.libcommon.widget.recyclerview.NotifyItem
import com.lanmeto.modulebase.message.Messages
import com.lanmeto.modulebase.message.TaskMessages
import com.lanmeto.modulebase.provider.ViewListener
import com.lanmeto.modulebase.provider.TaskStateListener
import com.lanmeto.modulebase.provider.MainProvider
import com.lanmeto.modulebase.transport.TransportProviderHolder
import com.lanmeto.transport.R
import com.lanmeto.transport.adapter.UploadedItemAdapter
import com.lanmeto.transport.backup.BackupManager
import com.lanmeto.transport.backup.UploadDBUtils
import com.lanmeto.transport.global.widget.TransportHeaderView
import com.lanmeto.transport.upload.uploading.UploadingActivity
import com.vinpin.adapter.MultiItemTypeAdapter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.FileNotFoundException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 *  上传管理-上传界面
 */
class UploadFragment : BaseFragment() {

    /**
     * Built in initViews and attached as the list header in setRecyclerViewData; null before
     * initViews runs.
     */
    private var uploadHeaderView: UploadHeaderView? = null
    /**
     * Created with the first non-null finished list and set to null in onDestroy, so every use
     * checks for null first.
     */
    private var adapter: UploadedItemAdapter? = null
    /**
     * Created on first access and scoped to this fragment through the application factory, so
     * hostActivity must be available then.
     */
    private val mViewModel by lazy { ViewModelProviders
            .of(this, ViewModelProvider.AndroidViewModelFactory.getInstance(hostActivity.application))
            .get(UploadedViewModel::class.java) }
    companion object {
        @JvmStatic
        fun newInstance(): UploadFragment {
            // Arguments are always an empty Bundle.
            return UploadFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun createView(): View {
        return View.inflate(fragmentContext, R.layout.module_ts_fragment_upload, null)
    }

    /**
     * Filled by ARouter.inject in onPreload; while it is null, onItemClicked opens nothing.
     */
    @Autowired(name = "/main/MainProvider")
    @JvmField
    var mainProvider: MainProvider? = null


    override fun initViews() {
        super.initViews()
        uploadHeaderView = UploadHeaderView(fragmentContext)
        uploadHeaderView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A checked state means a selection change, so the totals are recounted; any other select
        // on the uploading header opens the uploading screen.
        uploadHeaderView?.uploadingHeaderView?.setOnSelectedLisenter(object :TransportHeaderView.OnSelectedListener{
            override fun onSelected(isChecked: Boolean, isHeader: Boolean) {
                if (isChecked){
                    checkSelectAll()
                }else{
                    val intent = UploadingActivity.newIntent(fragmentContext)
                    startActivity(intent)
                    // Called after startActivity so the transition applies to the activity just
                    // started.
                    baseActivity.overrideNextTransition()
                }
            }
            override fun onLongClick(v: View) {
                // Passes no item and clearAll = true, so the popup's action deletes every
                // uploading task rather than a finished record.
                onItemLongClicked(null,v,true)
            }
        })
        uploadHeaderView?.backupingHeaderView?.setOnSelectedLisenter(object : TransportHeaderView.OnSelectedListener {
            // The backup header reacts only to an unchecked select, by opening the file list page;
            // its long press does nothing.
            override fun onSelected(isChecked: Boolean, isHeader: Boolean) {
                if (!isChecked) {
                    mViewModel.toFileListPageActivity(baseActivity)
                }
            }

            override fun onLongClick(v: View) {}
        })
        // Clears finished tasks in the transport provider, then posts an ActionParams message with
        // the value 100 to other bus subscribers.
        uploadHeaderView?.backupingHeaderView?.progressStateBar?.setOnClickListener ClearAllClickListener@{
            TransportProviderHolder.getInstance().transportProvider.clearFinishedTasks()
            EventBus.getDefault().post(Messages.ActionParams(100))
        }
        if (BackupManager.getInstance(fragmentContext).hasAnyBackupEnabled()) {
            val tasks = BackupManager.getInstance(fragmentContext).getUploadingTasks()
            // The first uploading task is shown as the current one, along with the total task
            // count. When no backup is enabled, -1 is passed instead of a count, unlike the 0 used
            // when a backup finishes (BACKUP_FINISHED).
            uploadHeaderView?.updateBackupState(if (tasks.isNotEmpty()) tasks[0] else null, tasks.size, SharedPreference.getBackupCompleteTime(fragmentContext))
        } else {
            uploadHeaderView?.updateBackupState(null, -1, SharedPreference.getBackupCompleteTime(fragmentContext))
        }
        // Returns early if the fragment has no root view yet; the LiveData observers call it again
        // whenever data changes.
        checkShowNoDataLayout()
    }

    @SuppressLint("CheckResult")
    override fun onPreload() {
        // Order matters: injection fills mainProvider, bus registration enables the command
        // handlers, and loadData runs only after all three observers are attached.
        super.onPreload()
        ARouter.getInstance().inject(this)
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it already happened.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        mViewModel.getUploadingInfos().observe(this, Observer { infos ->
            val info = if (!infos.isNullOrEmpty()) infos[0] else null
            uploadHeaderView?.uploadingHeaderView?.updateState(info, infos?.size ?: 0)
            if (adapter?.selectMode == true){
                checkSelectAll()
            }
            checkShowNoDataLayout()
        })
        mViewModel.getUploadedInfos().observe(this, Observer { infos ->
            if (infos != null) {
                setRecyclerViewData(infos)
            }
            if (adapter?.selectMode == true){
                checkSelectAll()
            }
            uploadHeaderView?.setUploadedCount(infos?.size ?: 0)
            checkShowNoDataLayout()
        })
        mViewModel.getNotifyData().observe(this, Observer { notifyItem ->
            if (notifyItem == null) return@Observer
            // Positions are indexes into the adapter data.
            when (notifyItem.type) {
                NotifyItem.Type.CHANGE -> adapter?.notifyItemChanged(notifyItem.position)
                NotifyItem.Type.MOVE -> adapter?.notifyItemMoved(notifyItem.fromPosition, notifyItem.toPosition)
                NotifyItem.Type.INSERT -> {
                    adapter?.let {
                        it.notifyItemInserted(notifyItem.position)
                        // After an insert, items from the insert point to the end are rebound;
                        // e.g. 10 items after inserting at 3 gives count 7, rebinding items 3 to
                        // 9.
                        val count = it.datas.size - notifyItem.position
                        if (count > 0) {
                            it.notifyItemRangeChanged(notifyItem.position, count)
                        }
                    }

                }
                NotifyItem.Type.REMOVE -> {
                    adapter?.let {
                        it.notifyItemRemoved(notifyItem.position)
                        // datas already excludes the removed item; e.g. 9 left after removing at 3
                        // gives count 6.
                        val count = it.datas.size - notifyItem.position
                        if (count > 0) {
                            it.notifyItemRangeChanged(notifyItem.position, count)
                        }
                    }

                }
                else -> {
                }
            }
            if (adapter?.selectMode == true){
                checkSelectAll()
            }
            // Taken from the adapter, because these change notices do not pass through
            // getUploadedInfos.
            uploadHeaderView?.setUploadedCount(adapter?.datas?.size ?: 0)
            checkShowNoDataLayout()
        })
        loadData()
    }

    private fun loadData() {
        // Both calls only trigger loading; the results arrive through the observers set up in
        // onPreload.
        mViewModel.getUploading()
        mViewModel.getUploadedHistory()
    }

    /**
     * With any backup enabled the no-data layout is always hidden. Otherwise it shows only when
     * the uploading list and the finished list are both empty (a missing value counts as empty)
     * and the transport provider reports no active tasks.
     */
    private fun checkShowNoDataLayout() {
        val root = view ?: return
        if (BackupManager.getInstance(fragmentContext).hasAnyBackupEnabled()) {
            root.findViewById<LinearLayout>(R.id.ll_transport_no_data).visibility = View.INVISIBLE
            return
        }
        val uploadingEmpty = mViewModel.getUploadingInfos().value?.isEmpty()?:true
        val uploadedEmpty = mViewModel.getUploadedInfos().value?.isEmpty()?:true
        val pausedEmpty = !TransportProviderHolder.getInstance().transportProvider.hasActiveTasks()
        root.findViewById<LinearLayout>(R.id.ll_transport_no_data).visibility = if (uploadingEmpty && uploadedEmpty && pausedEmpty) View.VISIBLE else View.INVISIBLE
    }


    //item点击，如果是选择模式，则选择或取消，否则，打开
    private fun onItemClicked(info: ANObjectItem) {
        // Select mode toggles the item's checked flag, redraws the whole list and recounts,
        // without opening anything.
        if (adapter != null && adapter!!.selectMode) {
            info.checked = !info.checked
            adapter!!.notifyDataSetChanged()
            checkSelectAll()
            return
        }

        // A clone is passed, so the opener never receives the adapter's own instance; the full
        // list is passed as context, or an empty one when there is no adapter.
        val item = info.clone()
        if (mainProvider != null) {
            val list = adapter?.datas ?: mutableListOf()
            mainProvider!!.openItem(fragmentContext, item, list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Mirrors the registration in onPreload. Clearing the adapter makes any late click
        // callback return early.
        EventBus.getDefault().unregister(this)
        adapter = null
        super.onDestroy()
    }

    /**
     * Backup events: TASK_REMOVED and TASK_UPDATED pass the event's progress as the count
     * argument, and BACKUP_FINISHED passes 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEventMainThread(backupEvent: TaskMessages.UploadEvent) {
        when (backupEvent.type) {
            TaskMessages.UploadEvent.TASK_REMOVED, TaskMessages.UploadEvent.TASK_UPDATED -> {
                uploadHeaderView?.updateBackupState(backupEvent.task, backupEvent.progress, SharedPreference.getBackupCompleteTime(fragmentContext))
                checkShowNoDataLayout()
            }
            TaskMessages.UploadEvent.BACKUP_FINISHED -> {
                uploadHeaderView?.updateBackupState(null, 0, SharedPreference.getBackupCompleteTime(fragmentContext))
                checkShowNoDataLayout()
            }
            TaskMessages.UploadEvent.TASK_RENAMED -> {
                // Unlike the UploadCommand rename below, this only shows a toast; the task's name
                // is left unchanged. No toast appears when the name is the same.
                val task = backupEvent.task
                val newName = backupEvent.message
                if (task != null && !TextUtils.isEmpty(newName)) {
                    val preName = task.fileInfo.name
                    val finalMsg = String.format(fragmentContext.getString(R.string.toast_upload_modify_file_name), preName, newName)
                    if (preName != newName) {
                        ToastUtils.showMessage(finalMsg)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Builds a one-line "clear all" popup above the anchor view. Tapping it dismisses the popup,
     * then deletes either all uploading tasks (clearAll) or just this finished record from the
     * upload database.
     */
    private fun onItemLongClicked(info: ANObjectItem?, view: View, clearAll: Boolean) {
        val contentView = TextView(fragmentContext)
        contentView.setText(R.string.transport_clear_all)
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        contentView.setTextColor(ValuesUtil.getColor(R.color.white))
        contentView.setBackgroundResource(R.drawable.clear_pop)
        contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        contentView.setPadding(0, 0, 0, SizeUtils.dp2px(12f))
        contentView.gravity = Gravity.CENTER

        // Focusable and outside-touchable, so a touch outside the popup closes it.
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isOutsideTouchable = true

        contentView.setOnClickListener {
            popupWindow.dismiss()
            if (clearAll) {
                // Uses whatever the LiveData holds at tap time, not at the moment the popup
                // opened.
                val tasks = mViewModel.getUploadingInfos().value
                TransportProviderHolder.getInstance().transportProvider.deleteUploadTasks(tasks)
            } else {
                UploadDBUtils.getInstance(fragmentContext).deleteUploaded(info)
            }
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        // Centred horizontally, with the top 50 px above the anchor's screen top; e.g. an anchor
        // at y = 400 gives y = 350.
        popupWindow.showAtLocation(view, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, location[1] - 50)

    }

    private fun setRecyclerViewData(datas: ArrayList<ANObjectItem>) {
        // The adapter is built once, from the first list. Later calls ignore the datas argument
        // and only ask the existing adapter to redraw its own list.
        if (adapter == null) {
            adapter = UploadedItemAdapter(fragmentContext, datas)
            adapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                    if (adapter == null) return
                    val recyclerView = requireView().findViewById<HeaderRecyclerView>(R.id.recyclerView)
                    // Wrapper positions count header rows first; e.g. with one header, position 1
                    // maps to item 0, and the header itself (position 0) maps to -1 and is
                    // ignored.
                    val pos = position - recyclerView.headersCount
                    if (pos >= 0 && adapter!!.datas.size > pos) {
                        val item = adapter!!.datas[pos]
                        onItemClicked(item)
                    }
                }

                override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                    //长按，弹框
                    if (adapter == null || adapter!!.selectMode) return false
                    val recyclerView = requireView().findViewById<HeaderRecyclerView>(R.id.recyclerView)
                    val pos = position - recyclerView.headersCount
                    if (pos >= 0 && adapter!!.datas.size > pos) {
                        val item = adapter!!.datas[pos]
                        onItemLongClicked(item, view, false)
                    }
                    // Consumes the long press even when the position maps to no item.
                    return true
                }
            })
        }
        var recyclerView = requireView().findViewById<HeaderRecyclerView>(R.id.recyclerView)
        // First attachment only: set the layout manager and an animator with change animations
        // off, so notifyItemChanged does not cross-fade. Then wrap the adapter and add the header.
        if (recyclerView.adapter == null) {
            recyclerView.layoutManager = LinearLayoutManagerWrapper(fragmentContext)

            requireView().findViewById<HeaderRecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
            (requireView().findViewById<HeaderRecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            requireView().findViewById<HeaderRecyclerView>(R.id.recyclerView).setWrapperAdapter(adapter)

            // A view can have only one parent, so the header is detached from any earlier one
            // before it is added again.
            if (uploadHeaderView?.parent != null) {
                (uploadHeaderView?.parent as ViewGroup).removeView(uploadHeaderView)
            }
            requireView().findViewById<HeaderRecyclerView>(R.id.recyclerView).addHeaderView(uploadHeaderView)
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The snapshot of finished items is taken on the calling thread. The deletion runs on an IO
     * thread only once someone subscribes, then emits a single true on the main thread.
     */
    fun deleteUpload(): Observable<Boolean> {
        val uploaded = adapter?.datas?.let { ArrayList(it) }
        return Observable.create(ObservableOnSubscribe<Boolean> { subscriber ->
            if (uploadHeaderView != null) {
                // Uploading tasks are deleted only when the uploading header is in edit mode with
                // everything selected; a copy of the current list is passed.
                if (uploadHeaderView!!.uploadingHeaderView.isEditMode && uploadHeaderView!!.uploadingHeaderView.isAllSelected) {
                    val tasks = mViewModel.getUploadingInfos().value
                    if (tasks != null) {
                        TransportProviderHolder.getInstance().transportProvider.deleteUploadTasks(ArrayList(tasks))
                    }
                }
            }

            val list = ArrayList<ANObjectItem>()
            if (uploaded != null) {
                for (item in uploaded) {
                    if (item.checked) {
                        list.add(item)
                    }
                }
            }
            // Only checked items are deleted; with none checked, an empty list is still passed.
            UploadDBUtils.getInstance(fragmentContext).batchDeleteUploaded(list)
            subscriber.onNext(true)
            subscriber.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Counts the checked finished items. selectAll is true when that count equals the list size,
     * so an empty list counts as all selected, while a missing adapter gives false.
     */
    private fun checkSelectAll() {
        var count = 0
        if (adapter?.datas != null) {
            for (item in adapter!!.datas) {
                if (item.checked) {
                    count++
                }
            }
        }
        val selectAll = adapter?.datas?.size == count

        var countTasks = 0
        val parentFragment = this.parentFragment
        if (parentFragment is ViewListener) {
            // In edit mode, "all selected" also requires the uploading header to be fully
            // selected, and the uploading tasks then count as one unit; e.g. 3 of 5 checked plus a
            // fully selected header gives onToggled(false) and a total of 4.
            if (uploadHeaderView?.uploadingHeaderView?.isEditMode == true) {
                val selectTasks = uploadHeaderView!!.uploadingHeaderView?.isAllSelected == true
                parentFragment.onToggled(selectAll && selectTasks)
                countTasks = if (selectTasks) 1 else 0
            } else {
                parentFragment.onToggled(selectAll)
            }
        }

        val activity = this.activity
        if (activity is TaskStateListener) {
            // Only hosts that implement TaskStateListener get the total, and only parents that
            // implement ViewListener get the toggle.
            activity.onProgressChanged(countTasks + count)
        }
    }

    fun setSelectAll(selectAll: Boolean) {
        // The header is updated even without an adapter, but the recount runs only when an adapter
        // exists.
        uploadHeaderView?.uploadingHeaderView?.setSelectAll(selectAll)
        if (adapter != null) {
            for (item in adapter!!.datas) {
                item.checked = selectAll
            }
            adapter!!.notifyDataSetChanged()
            checkSelectAll()
        }
    }

    fun setMultiSelectMode(multiSelectMode: Boolean) {
        uploadHeaderView?.uploadingHeaderView?.setMultiSelectMode(multiSelectMode)
        adapter?.selectMode = multiSelectMode
        // Leaving multi-select clears every checked flag. Counts are reported only when entering
        // it.
        if (!multiSelectMode && adapter != null) {
            for (item in adapter!!.datas) {
                item.checked = false
            }
        }
        adapter?.notifyDataSetChanged()

        if (multiSelectMode) {
            checkSelectAll()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TaskMessages.UploadCommand) {
        // Each command is handed to the view model, whose LiveData then updates the list;
        // TASK_FAILED also picks a toast explaining the failure.
        when (event.type) {
            //添加新任务
            TaskMessages.UploadCommand.TASK_ADDED -> mViewModel.addTask(event.task)
            //开始上传任务
            TaskMessages.UploadCommand.TASK_STARTED -> mViewModel.updateRunningTask(event.task)
            //停止上传任务
            TaskMessages.UploadCommand.TASK_REMOVED -> mViewModel.removeTask(event.task)
            //批量停止上传任务
            TaskMessages.UploadCommand.TASKS_REMOVED -> mViewModel.batchRemoveTask(event.tasks)
            //更新上传任务
            TaskMessages.UploadCommand.TASK_UPDATED -> mViewModel.updateTask(event.task)
            //上传任务失败
            TaskMessages.UploadCommand.TASK_FAILED -> {
                val task = event.task
                mViewModel.updateTask(task)
                val throwable = task.error
                // For these two exception types, a message matching the fixed marker selects the
                // illegal-filename toast; any other message gives the missing-file toast with the
                // file name.
                if (throwable is FileNotFoundException || throwable is IllegalArgumentException) {
                    if ("illeaglFilename" == task.error?.message) {
                        ToastUtils.showMessage(R.string.toast_upload_fail_file_filename_illeagal)
                    } else {
                        ToastUtils.showMessage(R.string.toast_upload_fail_file_is_not_exist, task.fileInfo.name)
                    }
                } else {
                    // All other failures are mapped by the server error code stored on the task.
                    when (task.errorCode) {
                        ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN -> ToastUtils.showMessage(ValuesUtil.getString(R.string.no_upload_operation) + ValuesUtil.getString(R.string.the_user_has_been_frozen))

                        ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN -> ToastUtils.showMessage(ValuesUtil.getString(R.string.no_upload_operation) + ValuesUtil.getString(R.string.the_folder_create_has_been_frozen))
                        //文件锁定
                        ErrorCodeConstants.FILE_IS_LOCKED -> {
                            // The client name is cut from task.parentPath: it starts 10 characters
                            // after the start of "locked" and ends one character before the second
                            // marker. E.g. "locked" at 4 and the marker at 30 gives substring(14,
                            // 29). If either marker is missing, or the range is inverted,
                            // substring throws, the exception is caught and the name stays empty.
                            val errorMsg = task.parentPath
                            var clientName = ""
                            if (!errorMsg.isNullOrEmpty()) {
                                try {
                                    val startIndex: Int = errorMsg.indexOf("locked")
                                    val endIndex: Int = errorMsg.indexOf("错误提供者")
                                    clientName = errorMsg.substring(startIndex + 10, endIndex - 1)
                                } catch (e: Exception) {
                                }
                            }
                            ToastUtils.showMessage(R.string.toast_upload_fail_file_locked, task.fileInfo.name, clientName)
                        }
                        //父文件夹不可写
                        ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> ToastUtils.showMessage(R.string.toast_upload_fail_no_permission_do_operation)
                        //总空间不足
                        ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH -> ToastUtils.showMessage(R.string.toast_upload_fail_quota_is_insufficient)
                        ErrorCodeConstants.FILE_NAME_TOO_LONG -> ToastUtils.showMessage(R.string.file_name_too_long_upload)
                        //文件不存在
                        ErrorCodeConstants.FILE_NOT_EXIST -> ToastUtils.showMessage(R.string.toast_upload_fail_file_is_not_exist)
                        ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH -> ToastUtils.showMessage(R.string.asc_user_not_auth_upload)
                        //文档头/主作者没有权限
                        ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH -> ToastUtils.showMessage(R.string.asc_doc_author_not_auth_upload)
                        //文件类型被禁止
                        ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN -> {
                            val finalMsg = String.format(ValuesUtil.getString(R.string.toast_upload_fail_filetype_forbidden), task.fileInfo.name)
                            ToastUtils.showMessage(finalMsg)
                        }
                        ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> ToastUtils.showMessage(R.string.toast_upload_fail_folder_is_not_exist)

                        ErrorCodeConstants.CHECK_UPLOAD_FILE_SIZE_ERROR -> ToastUtils.showMessage(R.string.toast_upload_fail_check_file_size_error, task.fileInfo.name)
                        ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED -> {
                            // The size in the message comes from the task's uploadedSize,
                            // formatted for display.
                            val finalMsg = String.format(ValuesUtil.getString(R.string.toast_upload_fail_filesize_beyond), task.fileInfo.name, SdcardFileUtil.formetFileSize(task.uploadedSize))
                            ToastUtils.showMessage(finalMsg)
                        }
                        //上传文件版本号不一致
                        ErrorCodeConstants.EVFS_ERR_UPLOAD_FILE_VERSION_CONFLICT -> ToastUtils.showMessage(R.string.evfs_err_upload_file_version_conflict)
                        //其他
                        else -> {
                            val dd = task.errorMsg
                            // An empty server message falls back to the timeout text.
                            if (dd.isEmpty()) {
                                ToastUtils.showMessage(R.string.login_config_server_timeout)
                            } else {
                                ToastUtils.showMessage(task.errorMsg)
                            }
                        }
                    }
                }

            }
            //完成任务
            TaskMessages.UploadCommand.TASK_FINISHED -> mViewModel.addCompleteTask(event.task.parentItem)
            // The completion toast appears only when the event carries a task.
            TaskMessages.UploadCommand.ALL_TASKS_FINISHED -> {
                if (event.task != null) {
                    ToastUtils.showMessage(R.string.upload_status_completed)
                }
            }

            TaskMessages.UploadCommand.TASK_RENAMED -> {
                //重命名
                val task = event.task
                val newName = event.path
                // Unlike the UploadEvent rename, this writes the new name into the task before the
                // view model update. The isEmpty check has already ruled out null, so the
                // assertion below cannot fail there.
                if (task != null && !TextUtils.isEmpty(newName)) {
                    val preName = task.fileInfo.name
                    val finalMsg = String.format(fragmentContext.getString(R.string.toast_upload_modify_file_name), preName, newName)
                    task.fileInfo.name = newName!!
                    if (preName != newName) {
                        ToastUtils.showMessage(finalMsg)
                    }

                    mViewModel.updateTask(event.task)
                }
            }
            //更新
            TaskMessages.UploadCommand.FINISHED_ITEM_UPDATED -> {
                // Finished-item commands are forwarded unchanged; the view model's change notices
                // then update the list and the uploaded count.
                mViewModel.updateCompletedTask(event.item)
            }
            //删除一条上传完成数据
            TaskMessages.UploadCommand.FINISHED_ITEM_REMOVED -> {
                mViewModel.deleteCompletedTask(event.item)
            }
            //批量删除多条上传完成数据
            TaskMessages.UploadCommand.FINISHED_ITEMS_REMOVED -> {
                mViewModel.batchDeleteCompletedTask(event.items)
            }
            //删除全部
            TaskMessages.UploadCommand.FINISHED_ITEMS_CLEARED -> {
                mViewModel.deleteAllCompleteTask()
            }

        }
    }
}
