/*
 * Shows the list of upload tasks still in progress and lets the user pause or resume all of them,
 * toggle or remove a single task, or mark several and delete them together. Data flows one way:
 * EventBus upload events are handed to UploadedViewModel, whose LiveData then drives this screen.
 * A full list updates the adapter, and single-position change notices update individual rows.
 * After each update the bottom action bar, the task count, the empty view and the selection labels
 * are recomputed. Each row's isOpenFile flag is the shared selection state. It is read by the
 * select-all label, the clear button count and clear(), and it is reset whenever multi-select mode
 * ends.
 */
package com.lanmeto.transport.upload.uploading

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SizeUtils
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.libcommon.widget.recyclerview.NotifyItem
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.message.TaskMessages
import com.lanmeto.modulebase.transport.TransportProviderHolder
import com.lanmeto.transport.R
import com.lanmeto.transport.global.adapter.UploadingAdapter
import com.lanmeto.transport.global.widget.TransportActionView
import com.lanmeto.transport.upload.UploadedViewModel
import com.vinpin.adapter.MultiItemTypeAdapter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.FileNotFoundException
import kotlinx.android.synthetic.main.module_ts_activity_uploading.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadingActivity : BaseActivity(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, UploadingActivity::class.java)
            val args = Bundle()
            intent.putExtras(args)
            return intent
        }
    }

    private var mAdapter: UploadingAdapter? = null
    /**
     * Created lazily on first use with the application-backed factory. Because it is scoped to
     * this activity through ViewModelProviders, the same instance is returned across configuration
     * changes.
     */
    private val mViewModel: UploadedViewModel by lazy {
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ViewModelProviders.of(this, factory).get(UploadedViewModel::class.java)
    }

    /**
     * True only when the list is non-empty and every row is marked. It picks the select-all label
     * and decides whether the next select-all tap marks or unmarks all rows.
     */
    private var mSelectAll = false
    /**
     * Guards against stacking clear dialogs from repeated taps. It is set when the dialog opens
     * and cleared in its dismiss listener.
     */
    private var mShowClearDialog = false

    /**
     *  检查底部操作视图的状态
     */
    private fun checkActionStatus() {
        // Nothing is updated until the adapter exists, which happens only once the first non-null
        // list has arrived.
        val infos = mAdapter?.datas ?: return
        transportActionView.showActionStatus(infos.isNotEmpty())
        if (infos.isNotEmpty()) {
            var pauseCount = 0
            var canceledCount = 0
            // 状态 1、0、7、8 计入 pauseCount，状态 5 计入 canceledCount
            infos.forEach {
                if (1 == it.state || 0 == it.state || 7 == it.state
                    || 8 == it.state) {
                    pauseCount += 1
                } else if (5 == it.state) {
                    canceledCount += 1
                }
            }
            // The argument is true only when no task is in state 1, 0, 7 or 8. For example, states
            // [5, 3] give pauseCount 0 and pass true, while [1, 5] pass false.
            transportActionView.setActionStatus(pauseCount <= 0)
            // The bar is hidden again when every task is in state 5, even though the list is
            // non-empty. For example, two tasks both in state 5 give canceledCount 2, which equals
            // the size.
            if (canceledCount == infos.size) {
                transportActionView.showActionStatus(false)
            }
        }
    }

    private fun checkSelectAll() {
        var count = 0
        val files = mAdapter?.datas
        files?.forEach {
            if (it.isOpenFile) {
                count++
            }
        }
        // Elvis binds tighter than the comparison, so this reads (size ?: 0) > 0 && size == count.
        // Three rows with three marked gives true, three rows with two marked gives false, and an
        // empty or absent list gives false.
        val selectAll = files?.size ?: 0 > 0 && files?.size == count
        notifySelectAll(selectAll)

        // The clear button reflects the number of marked rows even when not all of them are
        // marked.
        setClearAllCount(count)
    }

    /**
     * 删除选中的上传任务
     */
    @SuppressLint("CheckResult")
    private fun clear() {
        setLoadingText(getString(R.string.loading_to_delete))
        // The loading dialog stays up until the deletion stream emits on the main thread.
        showLoadingDialog()
        val infos = ArrayList<UploadTaskData>()
        // Only marked items are collected, and this happens at deletion time on the main
        // thread before the io work starts, not when the dialog opened.
        mAdapter?.datas?.forEach {
            if (it.isOpenFile) {
                infos.add(it)
            }
        }
        // The provider deletion runs on an io thread. The single emission is observed on the main
        // thread, where the loading text is restored, the dialog is closed and multi-select mode
        // is left, which also unmarks the remaining rows.
        Observable.create(ObservableOnSubscribe<Boolean> { e: ObservableEmitter<Boolean> ->

            TransportProviderHolder.getInstance().getTransportProvider().deleteUploadTasks(infos)
            e.onNext(true)
            e.onComplete()
        }).compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { _ ->
                    setLoadingText(getString(R.string.loading_text))
                    cancelLoadingDialog()
                    setMultiSelectMode(false)
                })
    }

    private fun loadData() {
        mViewModel.getUploading()
    }

    private fun showClearDialog() {
        if (mShowClearDialog) {
            return
        }

        mShowClearDialog = true
        val message = ValuesUtil.getString(R.string.transport_clear_all_dialog_message)

        // Only the positive button triggers deletion. Both buttons dismiss the dialog, so the
        // dismiss listener resets mShowClearDialog in either case.
        val builder = NormalDialog.Builder(activityContext, -1, -1, ContextCompat.getColor(activityContext, R.color.blue_047AFF), -1, null)
                .setTitle(R.string.dialog_title_prompt)
                .setMessage(message)
                .setNegativeButton(ValuesUtil.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                .setPositiveButton(ValuesUtil.getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    clear()
                }).setOnDismissListener {
                    mShowClearDialog = false
                }
        // The dialog can only be closed through its buttons.
        builder.setCanceledOnTouchOutside(false)
        builder.create().show()
    }

    /**
     * Stores the flag and swaps the header label between the select-all and deselect-all strings.
     */
    private fun notifySelectAll(selectAll: Boolean) {
        mSelectAll = selectAll
        tv_all_select.setText(if (mSelectAll) R.string.file_all_deselect else R.string.file_all_select)
    }

    private fun setAdapterDataChecked(select: Boolean) {
        mAdapter?.let { adapter ->
            for (d in adapter.datas!!) {
                d.isOpenFile = select
            }
            adapter.notifyDataSetChanged()
            checkSelectAll()
        }
    }

    /**
     * 设置多选状态
     */
    private fun setMultiSelectMode(multiSelectMode: Boolean) {
        // 更改标题栏布局
        iv_back.visibility = if (multiSelectMode) View.GONE else View.VISIBLE
        // Multi-select mode swaps the back and multi-select icons for the select-all, cancel and
        // clear controls.
        iv_multi_select.visibility = if (multiSelectMode) View.GONE else View.VISIBLE
        tv_all_select.visibility = if (multiSelectMode) View.VISIBLE else View.GONE
        tv_cancel.visibility = if (multiSelectMode) View.VISIBLE else View.GONE
        txt_clear_all.visibility = if (multiSelectMode) View.VISIBLE else View.GONE

        // The adapter's selectMode also changes how row clicks and long clicks are handled in
        // setRecyclerViewData.
        mAdapter?.selectMode = multiSelectMode
        // Leaving the mode drops every mark, so an earlier selection is never carried into a later
        // multi-select session.
        if (!multiSelectMode) {
            notifySelectAll(false)
            mAdapter?.datas?.forEach {
                it.isOpenFile = false
            }
        }
        // Every row is rebound so that it reflects the new selectMode and any cleared flags.
        mAdapter?.notifyDataSetChanged()
        if (multiSelectMode)
            // Entering the mode recomputes the select-all label and the clear button state from
            // the current flags.
            checkSelectAll()
    }

    override fun onBackPressed() {
        // While multi-select is active, back only leaves that mode and the activity stays open.
        if (mAdapter != null && mAdapter!!.selectMode) {
            setMultiSelectMode(false)
            return
        }

        finish()
        overridePreviousTransition()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_multi_select -> {
                setMultiSelectMode(true)
            }
            // Each tap flips between marking all and unmarking all, based on the current
            // mSelectAll.
            R.id.tv_all_select -> setAdapterDataChecked(!mSelectAll)
            R.id.tv_cancel -> setMultiSelectMode(false)
            R.id.txt_clear_all -> showClearDialog()
            else -> {
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in initView so events stop reaching a destroyed activity.
        // The adapter is dropped so later callbacks that use mAdapter?. do nothing.
        EventBus.getDefault().unregister(this)
        mAdapter = null
        super.onDestroy()
    }

    /**
     * 上传任务事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TaskMessages.UploadCommand) {
        // ThreadMode.MAIN delivers these events on the main thread, so the view model updates and
        // toasts below run there. Each event type maps to one view model update.
        when (event.type) {
            TaskMessages.UploadCommand.TASK_ADDED -> mViewModel.addTask(event.task)
            TaskMessages.UploadCommand.TASK_STARTED -> mViewModel.updateRunningTask(event.task)
            TaskMessages.UploadCommand.TASK_REMOVED -> mViewModel.removeTask(event.task)
            TaskMessages.UploadCommand.TASKS_REMOVED -> mViewModel.batchRemoveTask(event.tasks)
            TaskMessages.UploadCommand.TASK_UPDATED -> mViewModel.updateTask(event.task)
            // The task is updated in the view model first, so its row shows the failed state
            // before the message is chosen.
            TaskMessages.UploadCommand.TASK_FAILED -> {
                mViewModel.updateTask(event.task)

                val task = event.task
                val error = task.error
                // Exception types are checked before errorCode. A FileNotFoundException or
                // IllegalArgumentException always gives one of the two file messages, whatever the
                // code is.
                if(error is FileNotFoundException||error is IllegalArgumentException){
                    if ("illeaglFilename"==task!!.error.message){
                        ToastUtils.showMessage(R.string.toast_upload_fail_file_filename_illeagal)
                    }else{
                        ToastUtils.showMessage(R.string.toast_upload_fail_file_is_not_exist,task!!.fileInfo.name)
                    }
                } else {
                    when (task!!.errorCode) {
                        ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS ->//  文件夹不存在
                            ToastUtils.showMessage(R.string.toast_upload_fail_folder_is_not_exist)
                        ErrorCodeConstants.FILE_NOT_EXIST ->//  "文件不存在"
                            ToastUtils.showMessage(R.string.toast_upload_fail_file_is_not_exist)
                        ErrorCodeConstants.FILE_NAME_TOO_LONG ->//  "文件名过长"
                            ToastUtils.showMessage(R.string.file_name_too_long_upload)
                        ErrorCodeConstants.NO_PERMISSION_DO_OPERATION ->//  403 权限异常
                            ToastUtils.showMessage(R.string.toast_upload_fail_no_permission_do_operation)
                        ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED ->//  文件大小超出限制
                        {
                            val string = ValuesUtil.getString(R.string.toast_upload_fail_filesize_beyond)
                            ToastUtils.showMessage(String.format(string, task!!.fileInfo.name, SdcardFileUtil.formetFileSize(task!!.uploadedSize)))
                        }
                        ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH ->// 当前用户不在授权用户列表
                            ToastUtils.showMessage(R.string.asc_user_not_auth_upload)
                        ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH ->// 当前文档没有授权用户
                            ToastUtils.showMessage(R.string.asc_doc_author_not_auth_upload)
                        ErrorCodeConstants.FILE_IS_LOCKED ->//  403 文件被锁定
                        {
                            // The locked path is cut from parentPath starting 10 characters past
                            // the start of "locked" and ending one character before "错误提供者". For
                            // example, with "locked" at index 0 and that marker at 30, this gives
                            // substring(10, 29). Any exception from a missing marker or a bad
                            // range leaves the path empty.
                            var path = ""
                            if (!TextUtils.isEmpty(task!!.parentPath)) {
                                try{
                                    path = task!!.parentPath!!.substring(task!!.parentPath!!.indexOf("locked") + 10, task!!.parentPath!!.indexOf("错误提供者") - 1)
                                }catch (e:java.lang.Exception){
                                    path = ""
                                }
                            }
                            ToastUtils.showMessage(R.string.toast_upload_fail_file_locked, task!!.fileInfo.name, path)
                        }
                        ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN ->// 已冻结，不允许上传数据
                            ToastUtils.showMessage(ValuesUtil.getString(R.string.no_upload_operation) + ValuesUtil.getString(R.string.the_folder_create_has_been_frozen))
                        ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN ->// 已冻结，不允许上传数据
                            ToastUtils.showMessage(ValuesUtil.getString(R.string.no_upload_operation) + ValuesUtil.getString(R.string.the_user_has_been_frozen))
                        ErrorCodeConstants.EVFS_ERR_UPLOAD_FILE_VERSION_CONFLICT ->// 版本冲突
                            ToastUtils.showMessage(R.string.evfs_err_upload_file_version_conflict)
                        ErrorCodeConstants.CHECK_UPLOAD_FILE_SIZE_ERROR ->// 文件大小校验失败
                            ToastUtils.showMessage(R.string.toast_upload_fail_check_file_size_error, task!!.fileInfo.name)
                        ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN ->// 文件格式超出限制
                        {
                            val string = ValuesUtil.getString(R.string.toast_upload_fail_filetype_forbidden)
                            ToastUtils.showMessage(String.format(string, task!!.fileInfo.name))
                        }
                        ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH ->// 配额不足
                            ToastUtils.showMessage(R.string.toast_upload_fail_quota_is_insufficient)
                        else -> {
                            // Codes not listed here show the task's own errorMsg, or the timeout
                            // string when that message is empty.
                            if (task!!.errorMsg.isEmpty()) {
                                ToastUtils.showMessage(R.string.login_config_server_timeout)
                            }else{
                                ToastUtils.showMessage(task!!.errorMsg)
                            }
                        }
                    }
                }
            }
            TaskMessages.UploadCommand.TASK_RENAMED -> {
                val task = event.task
                val newName = event.path
                // The rename is applied only when there is a task and a non-empty new name. The
                // message is formatted before fileInfo.name is overwritten, so it still holds the
                // original name.
                if (task != null && !TextUtils.isEmpty(newName)) {
                    val originalName = task.fileInfo.name
                    val text = activityContext.getString(R.string.toast_upload_modify_file_name)
                    val msg = String.format(text, originalName, newName)
                    task.fileInfo.name = newName
                    // A rename to the same name updates the task silently without a toast.
                    if (originalName != newName) {
                        ToastUtils.showMessage(msg)
                    }
                }
                // The view model is updated even when the rename was skipped.
                mViewModel.updateTask(event.task)
            }
        }
    }

    override fun beforeInitView() {
        super.beforeInitView()
        iv_back.setOnClickListener(this)
        iv_multi_select.setOnClickListener(this)
        tv_all_select.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        txt_clear_all.setOnClickListener(this)

        if (transportActionView != null) {
            // The listener is attached only when the action view exists. Its flag chooses between
            // starting and pausing all upload tasks through the provider.
            transportActionView.setOnActionClickLisenter(object : TransportActionView.OnActionClickLisenter {
                override fun onActionClick(isPause: Boolean) {
                    if (isPause) {
                        TransportProviderHolder.getInstance().getTransportProvider().startAllUploadTasks()
                    } else {
                        TransportProviderHolder.getInstance().getTransportProvider().pauseAllUploadTasks()
                    }
                }

            })
        }
    }

    override fun initView() {
        // EventBus throws when the same subscriber registers twice, so registration happens only
        // if this instance is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A null list does not touch the adapter, but the action bar, the count (0) and the empty
        // view are still refreshed.
        mViewModel.getUploadingInfos().observe(this, Observer<ArrayList<UploadTaskData>> { tasks ->
            if (tasks != null) {
                setRecyclerViewData(tasks)
            }
            checkActionStatus()
            // The count comes from the delivered list, while the empty view below checks the
            // adapter's data.
            transportActionView.setTransportCount(if (tasks != null) tasks!!.size else 0, true)
            ll_transport_no_data.visibility = if (mAdapter != null && mAdapter!!.datas != null && !mAdapter!!.datas!!.isEmpty()) View.INVISIBLE else View.VISIBLE
            if (mAdapter?.selectMode == true) {
                checkSelectAll()
            }
        })

        // Single-position notices keep row animations instead of rebinding the whole list. The
        // shared refresh after the switch runs for every non-null item, including unknown types.
        mViewModel.getNotifyData().observe(this, Observer<NotifyItem> { item ->
            if (item != null) {
                item.type?.let {
                    when (it) {
                        NotifyItem.Type.INSERT -> {
                            mAdapter?.notifyItemInserted(item.position)

                            // 刷新插入位置之后的条目
                            mAdapter?.run {
                                // Rows after the insertion point are rebound as well. For example,
                                // with 5 rows after an insert at 2, totalCount is 3, so rows 2 to
                                // 4 are refreshed.
                                val totalCount = datas.size - item.position
                                if (0 < totalCount) {
                                    notifyItemRangeChanged(item.position, totalCount)
                                }
                            }
                        }
                        NotifyItem.Type.CHANGE -> {
                            mAdapter?.notifyItemChanged(item.position)
                        }
                        NotifyItem.Type.MOVE -> {
                            mAdapter?.notifyItemMoved(item.fromPosition, item.toPosition)
                            // The moved row is also rebound at its new position.
                            mAdapter?.notifyItemChanged(item.toPosition)
                        }
                        NotifyItem.Type.REMOVE -> {
                            mAdapter?.notifyItemRemoved(item.position)

                            // 刷新删除位置之后的条目
                            mAdapter?.run {
                                // Uses the size after removal. For example, with 4 rows left after
                                // removing position 2, rows 2 to 3 are rebound. Removing the last
                                // row gives 0, so nothing is rebound.
                                val totalCount = datas.size - item.position
                                if (0 < totalCount) {
                                    notifyItemRangeChanged(item.position, totalCount)
                                }
                            }
                        }
                        else -> {}
                    }
                }

                checkActionStatus()
                transportActionView.setTransportCount(mAdapter?.datas?.size ?: 0, true)
                ll_transport_no_data.visibility = if (mAdapter != null && mAdapter!!.datas != null && !mAdapter!!.datas!!.isEmpty()) View.INVISIBLE else View.VISIBLE
                if (mAdapter?.selectMode == true) {
                    checkSelectAll()
                }
            }
        })

        // The first load is requested only after both observers are attached, so its result
        // reaches them.
        loadData()
    }

    override fun createContentView(): View {
        return View.inflate(activityContext, R.layout.module_ts_activity_uploading, null)
    }

    private fun setClearAllCount(count: Int) {
        // A count of 3 enables the button, gives it the app color and formats the 3 into the
        // numbered label. A count of 0 disables it, turns it grey and shows the plain label.
        if (count > 0) {
            txt_clear_all.isEnabled = true
            txt_clear_all.setBackgroundResource(R.color.app_color)
            txt_clear_all.text = java.lang.String.format(ValuesUtil.getString(R.string.transport_clear_all__with_num), count)
        } else {
            txt_clear_all.isEnabled = false
            txt_clear_all.setBackgroundResource(R.color.gray_F6F6F6)
            txt_clear_all.setText(R.string.transport_clear_all)
        }
    }

    private fun onItemClicked(data: UploadTaskData?) {
        if (data != null) {
            // Outside multi-select mode, a row tap asks the provider to toggle that task by its
            // id.
            TransportProviderHolder.getInstance().getTransportProvider().toggleUploadTask(data.taskId)
        }
    }

    private fun onItemLongClicked(data: UploadTaskData, v: View) {
        val textView = TextView(activityContext)
        textView.setText(R.string.transport_clear_all)
        textView.textSize = 16f
        textView.setTextColor(ValuesUtil.getColor(R.color.white))
        textView.setBackgroundResource(R.drawable.clear_pop)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.setPadding(0, 0, 0, SizeUtils.dp2px(12f))
        textView.gravity = Gravity.CENTER
        // The popup is focusable. The empty ColorDrawable background is what makes outside touches
        // dismiss it on older platform versions.
        val window = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setBackgroundDrawable(ColorDrawable())
        window.isOutsideTouchable = true
        // Tapping the popup text closes it and removes only this row's task through the provider.
        textView.setOnClickListener {
            window.dismiss()
            TransportProviderHolder.getInstance().getTransportProvider().removeTask(data.taskId)
        }
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // The popup is centred horizontally and placed 50 pixels above the top of the pressed row
        // on screen.
        window.showAtLocation(v, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, location[1] - 50)
    }

    private fun setRecyclerViewData(infos: ArrayList<UploadTaskData>) {
        // The adapter is built once, around the first list delivered. Later calls only redraw, and
        // the adapter keeps the list it was created with.
        if (mAdapter == null) {
            mAdapter = UploadingAdapter(activityContext, infos)
            mAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(v: View, vh: RecyclerView.ViewHolder, position: Int) {
                    mAdapter?.let { a ->
                        if (position < 0 || a.datas.size <= position) {
                            return
                        }
                        val data = a.datas[position]
                        if (a.selectMode) {
                            // In multi-select mode a tap flips the row's mark, rebinds only that
                            // row and recomputes the select-all label and clear button count.
                            data.isOpenFile = !data.isOpenFile
                            a.notifyItemChanged(position)
                            checkSelectAll()
                        } else {
                            onItemClicked(data)
                        }
                    }
                }

                override fun onItemLongClick(v: View, vh: RecyclerView.ViewHolder, position: Int): Boolean {
                    mAdapter?.let { a ->
                        if (!a.selectMode) {
                            if (position < 0 || a.datas.size <= position) {
                                return true
                            }
                            val data = a.datas[position]
                            onItemLongClicked(data, v)
                            return true
                        } else {
                            return false
                        }
                    }

                    return false
                }
            })

            recyclerView.layoutManager = LinearLayoutManager(activityContext)
            recyclerView.itemAnimator = DefaultItemAnimator()
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            recyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }
}
