/*
 * Shows the downloading tasks and lets the user start, pause, cancel or delete them.
 * DownloadedViewModel owns the task data. initView observes its downloadingTasks and notifyItem
 * LiveData, and EventBus download commands are passed to the view model. Changes then come back
 * through those observers to refresh the RecyclerView, the action bar, the empty view and the
 * delete counter. The adapter is built from the first list emission; later emissions only call
 * notifyDataSetChanged on it. Multi-select state lives in adapter.selectMode and each task's
 * checked flag, and the clear dialog deletes the checked tasks on an io thread before leaving
 * select mode.
 */
package com.lanmeto.transport.download.downloading

import android.Manifest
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
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SizeUtils
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.libcommon.widget.recyclerview.NotifyItem
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.modulebase.message.Messages
import com.lanmeto.modulebase.message.TaskMessages
import com.lanmeto.modulebase.transport.TransportProviderHolder
import com.lanmeto.transport.R
import com.lanmeto.transport.download.DownloadedViewModel
import com.lanmeto.transport.global.adapter.DownloadingAdapter
import com.lanmeto.transport.global.widget.TransportActionView
import com.vinpin.adapter.MultiItemTypeAdapter
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.module_ts_activity_downloading.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadingActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Builds an explicit intent for this activity with an empty extras bundle.
         */
        @JvmStatic
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, DownloadingActivity::class.java)
            val bundle = Bundle()
            intent.putExtras(bundle)
            return intent
        }
    }

    /**
     * Stays null until the first downloadingTasks emission and is set back to null in onDestroy,
     * so every use goes through a safe call and does nothing before data arrives.
     */
    private var adapter: DownloadingAdapter? = null
    /**
     * Mirrors the label of the select-all button and is written only through setSelectAll; tapping
     * tv_all_select asks for its opposite.
     */
    private var selectAll = false
    /**
     * Stops repeated taps from stacking clear dialogs; the dialog's dismiss listener resets it.
     */
    private var clearDialogShown = false

    /**
     * Created on first access, using the application-scoped factory, and scoped to this activity.
     */
    private val viewModel: DownloadedViewModel by lazy {
        ViewModelProviders.of(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(DownloadedViewModel::class.java)
    }

    override fun initView() {
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Handles the full-list path: it builds or refreshes the adapter, then recomputes the
        // action bar, the count and the empty view. In select mode it also rechecks the select-all
        // state, because the list may have gained or lost tasks.
        viewModel.downloadingTasks.observe(this, object : Observer<ArrayList<DownloadTaskData>> {
            override fun onChanged(tasks: ArrayList<DownloadTaskData>?) {
                tasks?.let {
                    setRecyclerViewData(tasks)
                    findViewById<LinearLayout>(R.id.ll_transport_no_data).visibility =
                        if (tasks.isEmpty()) View.VISIBLE else View.INVISIBLE
                }
                checkActionStatus()
                transportActionView.setTransportCount(tasks?.size ?: 0)
                // The empty view is decided again from the adapter's data, so a null emission
                // still gets a visibility based on what the adapter holds.
                ll_transport_no_data.visibility =
                    if (adapter?.datas.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
                adapter?.let { adapter ->
                    if (adapter.selectMode) checkSelectAll()
                }
            }

        })
        // Handles the single-row path, turning each NotifyItem into the matching RecyclerView
        // notification and then refreshing the same header state as the full-list path.
        viewModel.notifyItem.observe(this, object : Observer<NotifyItem> {
            override fun onChanged(notifyItem: NotifyItem?) {
                notifyItem?.let {
                    when (it.type) {
                        NotifyItem.Type.CHANGE -> {
                            adapter?.notifyItemChanged(it.position)
                        }
                        NotifyItem.Type.MOVE -> {
                            adapter?.let { adapter ->
                                adapter.notifyItemMoved(it.fromPosition, it.toPosition)
                                // After a move, the row at its new position is rebound as well.
                                adapter.notifyItemChanged(it.toPosition)
                            }
                        }

                        NotifyItem.Type.INSERT -> {
                            adapter?.let { adapter ->
                                adapter.notifyItemInserted(it.position)
                                // Rebinds every row from the insert point to the end. For example,
                                // 5 items after inserting at position 2 gives count 3, so rows 2
                                // to 4 are rebound.
                                val count = adapter.datas.size - it.position
                                if (count > 0) adapter.notifyItemRangeChanged(it.position, count)
                            }
                        }
                        NotifyItem.Type.REMOVE -> {
                            adapter?.let { adapter ->
                                adapter.notifyItemRemoved(it.position)
                                // Same range rule after a removal. For example, size 4 and
                                // position 1 rebinds rows 1 to 3; when position equals the size,
                                // count is 0 and no range call is made.
                                val count = adapter.datas.size - it.position
                                if (count > 0) adapter.notifyItemRangeChanged(it.position, count)
                            }
                        }
                        else -> {

                        }
                    }
                    checkActionStatus()
                    // The count here comes from the adapter's data, because this path carries no
                    // list.
                    transportActionView.setTransportCount(adapter?.datas?.size ?: 0)
                    ll_transport_no_data.visibility =
                        if (adapter?.datas.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
                    adapter?.let { adapter ->
                        if (adapter.selectMode) checkSelectAll()
                    }
                }
            }
        })
        loadData()
    }

    /**
     * Only starts the load; the results arrive through the downloadingTasks observer.
     */
    private fun loadData() {
        viewModel.loadDownloadingTasks()
    }

    override fun createContentView(): View {
        return View.inflate(activityContext, R.layout.module_ts_activity_downloading, null)
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // All five header and footer views share this activity's onClick dispatcher.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_multi_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_all_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.txt_clear_all).setOnClickListener(this)

        transportActionView.setOnActionClickLisenter(object :
            TransportActionView.OnActionClickLisenter {
            // One button drives the whole queue: isStart resumes every task through the transport
            // provider, otherwise every task is paused.
            override fun onActionClick(isStart: Boolean) {
                if (isStart) {
                    TransportProviderHolder.getInstance().transportProvider.resumeAllTasks()
                } else {
                    TransportProviderHolder.getInstance().transportProvider.pauseAllTasks()
                }
            }
        })
    }


    /**
     * Hides the start/pause control when there are no tasks. Otherwise it sets the control from
     * how many tasks are in the waiting group and hides it again when every task is finished. For
     * example, statuses [1, 5] give wait 1 and finish 1, so the control stays visible with
     * setActionStatus(false); statuses [5, 5] give finish 2, which equals the size, so it is
     * hidden.
     */
    private fun checkActionStatus() {
        adapter?.datas?.apply {
            findViewById<TransportActionView>(R.id.transportActionView).showActionStatus(!this.isEmpty())
            if (!isEmpty()) {
                var wait = 0
                var finish = 0
                forEach { task ->
                    when (task.status) {
                        // Statuses 2, 1, 7 and 8 count toward wait, 5 counts toward finish, and
                        // any other status counts toward neither.
                        2, 1, 7, 8 -> {
                            wait++
                        }
                        5 -> {
                            finish++
                        }
                        else -> {}
                    }
                }
                findViewById<TransportActionView>(R.id.transportActionView).setActionStatus(wait <= 0)
                // This runs after the earlier showActionStatus(true), so it overrides it.
                if (finish == size) {
                    findViewById<TransportActionView>(R.id.transportActionView).showActionStatus(false)
                }
            }
        }
    }

    /**
     * Event types route to the ViewModel. TASK_FAILED also refreshes the task and may show a
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TaskMessages.DownloadCommand) {
        // Each command arrives on the main thread because of ThreadMode.MAIN, so the view model
        // calls and toasts are safe to make on the UI.
        when (event.type) {
            TaskMessages.DownloadCommand.TASK_ADDED -> {
                viewModel.addDownloading(event.task)
            }
            TaskMessages.DownloadCommand.TASK_STARTED -> {
                viewModel.updateDownloading(event.task)
            }
            TaskMessages.DownloadCommand.TASK_REMOVED -> {
                viewModel.removeDownloading(event.task)
            }
            TaskMessages.DownloadCommand.TASKS_REMOVED -> {
                viewModel.removeDownloadingList(event.tasks)
            }
            TaskMessages.DownloadCommand.TASK_UPDATED -> {
                viewModel.updateDownloadingState(event.task)
            }
            TaskMessages.DownloadCommand.TASK_FAILED -> {
                viewModel.updateDownloadingState(event.task)
                val task = event.task
                // A null task or a task with status 7 gets only the state update and no toast.
                if (task != null && task.status != 7) {
                    // The error code selects the toast text. Most messages insert
                    // objectItem.display; the size-limit message uses docname and the formatted
                    // limit size. Any code not listed shows the task's own errormsg.
                    when (task.errorCode) {
                        ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> ToastUtils.showMessage(
                            String.format(
                                activityContext.resources.getString(R.string.dialog_download_no_permission_do_operation),
                                task.objectItem.display
                            )
                        )
                        ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> ToastUtils.showMessage(
                            String.format(
                                activityContext.resources.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel),
                                task.objectItem.display
                            )
                        )
                        ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED -> ToastUtils.showMessage(
                            String.format(
                                ValuesUtil.getString(R.string.toast_download_fail_filesize_beyond),
                                task.objectItem.docname,
                                SdcardFileUtil.formetFileSize(task.fileTransportLimitSize)
                            )
                        )
                        ErrorCodeConstants.DOWNLOAD_FAILED_EXCEEDED_LIMIT -> ToastUtils.showMessage(R.string.download_failed_exceeded_limit)
                        ErrorCodeConstants.FILE_ADD_WATERMARK_FAILURE -> ToastUtils.showMessage(
                            R.string.watermark_make_fail_not_down,
                            task.objectItem.display
                        )
                        ErrorCodeConstants.ANTIVIRUS_CODE -> ToastUtils.showMessage(R.string.scanning_virus_try_later)
                        ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> ToastUtils.showMessage(
                            String.format(
                                activityContext.resources.getString(R.string.dialog_download_object_requested_not_exists),
                                task.objectItem.display
                            )
                        )
                        // These two codes share one message.
                        ErrorCodeConstants.FILE_ADDING_WATERMARK, ErrorCodeConstants.START_ADDING_WATERMARK -> ToastUtils.showMessage(
                            R.string.watermark_making_please_wait
                        )
                        else -> {
                            ToastUtils.showMessage(task.errormsg)
                        }

                    }
                }
            }
        }
    }


    /**
     * Has no state, so a single object instance serves every dialog; it only dismisses.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_multi_select -> {
                setMultiSelectMode(true)
            }
            R.id.tv_all_select -> {
                // The target comes from the current selectAll value, so one button toggles between
                // select-all and deselect-all.
                setAllChecked(!selectAll)
            }
            R.id.tv_cancel -> {
                setMultiSelectMode(false)
            }
            R.id.txt_clear_all -> {
                showClearDialog()
            }
        }
    }

    private fun showClearDialog() {
        // The flag is set before the dialog is built and cleared only by its dismiss listener, so
        // only one dialog can be open at a time.
        if (clearDialogShown) return
        clearDialogShown = true
        val message = ValuesUtil.getString(R.string.transport_clear_all_dialog_message)
        val builder = NormalDialog.Builder(
            activityContext,
            -1, -1, ContextCompat.getColor(activityContext, R.color.blue_047AFF),
            -1, null
        )
        builder.setTitle(R.string.dialog_title_prompt)
            .setMessage(message)
            .setNegativeButton(
                ValuesUtil.getString(R.string.cancel),
                CancelClickListener
            )
            .setPositiveButton(
                ValuesUtil.getString(R.string.ok),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Dismissing first fires the dismiss listener, which resets
                        // clearDialogShown, before clear shows its loading dialog.
                        dialog.dismiss()
                        clear()
                    }
                })
            .setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    this@DownloadingActivity.clearDialogShown = false
                }

            })
        // Touches outside the dialog do not close it, so it stays open until a button or the back
        // key closes it.
        builder.setCanceledOnTouchOutside(false)
        builder.create().show()
    }

    /**
     * The Disposable returned by subscribe is not kept, and the lint warning about that is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    private fun clear() {
        setLoadingText(getString(R.string.loading_to_delete))
        showLoadingDialog()
        // Only checked tasks are deleted, collected here on the main thread, where download
        // events change the list, before the io work starts. deleteTasks runs on the io thread.
        // The clear button is disabled while nothing is checked.
        val ids = ArrayList<DownloadTaskData>()
        adapter?.datas?.forEach {
            if (it.checked) ids.add(it)
        }
        // Emits a single true only after deleteDownloading returns, so the main-thread callback
        // runs after the deletion.
        Observable.create<Boolean>(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(e: ObservableEmitter<Boolean>) {
                TransportProviderHolder.getInstance().transportProvider.deleteDownloading(ids)
                e.onNext(true)
                e.onComplete()
            }
        })

            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                // Posts ActionPayload(5, "") on EventBus and restores the loading text that clear
                // replaced. It then closes the loading dialog and leaves select mode, which clears
                // the remaining checked flags.
                override fun accept(b: Boolean?) {
                    EventBus.getDefault()
                        .post(Messages.ActionPayload(5, ""))
                    setLoadingText(getString(R.string.loading_text))
                    cancelLoadingDialog()
                    setMultiSelectMode(false)
                }

            })
    }


    /**
     * Writes the same flag to every task and rebinds all rows. checkSelectAll then recounts, so
     * selectAll, the label and the delete count follow the real state; with an empty list the
     * label stays on select-all.
     */
    private fun setAllChecked(checked: Boolean) {
        adapter?.apply {
            datas.forEach {
                it.checked = checked
            }
            notifyDataSetChanged()
            checkSelectAll()
        }
    }


    /**
     * Counts the checked tasks and sets select-all only when the list is non-empty and every task
     * is checked. For example, 3 tasks with 3 checked gives true and count 3, 3 tasks with 2
     * checked gives false and count 2, and 0 tasks gives false and count 0.
     */
    private fun checkSelectAll() {
        var c = 0
        adapter?.datas?.forEach {
            if (it.checked) c++
        }
        var selectAll = false
        adapter?.apply {
            if (datas.size > 0 && datas.size == c) {
                selectAll = true
            }
        }
        setSelectAll(selectAll)
        setClearAllCount(c)

    }

    /**
     * A count above 0 enables the button and shows the number in its label; 0 disables it, greys
     * it and shows the plain label.
     */
    private fun setClearAllCount(checkCount: Int) {
        if (checkCount > 0) {
            findViewById<TextView>(R.id.txt_clear_all).isEnabled = true
            findViewById<TextView>(R.id.txt_clear_all).setBackgroundResource(R.color.app_color)
            findViewById<TextView>(R.id.txt_clear_all).text =
                String.format(ValuesUtil.getString(R.string.transport_clear_all__with_num), checkCount)
        } else {
            findViewById<TextView>(R.id.txt_clear_all).isEnabled = false
            findViewById<TextView>(R.id.txt_clear_all).setBackgroundResource(R.color.gray_F6F6F6)
            findViewById<TextView>(R.id.txt_clear_all).setText(R.string.transport_clear_all)

        }

    }

    /**
     * Swaps the header between back/multi-select and select-all/cancel, and shows the delete
     * button only in select mode.
     */
    private fun setMultiSelectMode(multiSelect: Boolean) {
        findViewById<ImageView>(R.id.iv_back).visibility =
            if (multiSelect) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_multi_select).visibility =
            if (multiSelect) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_all_select).visibility =
            if (multiSelect) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_cancel).visibility =
            if (multiSelect) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.txt_clear_all).visibility =
            if (multiSelect) View.VISIBLE else View.GONE
        adapter?.apply {
            selectMode = multiSelect
        }
        // Leaving select mode resets the label and unchecks every task, so the next session starts
        // with nothing selected.
        if (!multiSelect) {
            setSelectAll(false)
            adapter?.datas?.forEach {
                it.checked = false
            }
        }
        // Rebinds every row so the new mode and flags show; on entering, checkSelectAll then sets
        // the delete count.
        adapter?.notifyDataSetChanged()
        if (multiSelect) checkSelectAll()
    }

    private fun setSelectAll(select: Boolean) {
        selectAll = select
        findViewById<TextView>(R.id.tv_all_select).setText(if (selectAll) R.string.file_all_deselect else R.string.file_all_select)
    }

    /**
     * In select mode, back only leaves the mode; the activity closes on a second press.
     */
    override fun onBackPressed() {
        adapter?.apply {
            if (selectMode) {
                setMultiSelectMode(false)
                return
            }
        }
        finish()
        overridePreviousTransition()
    }

    override fun onDestroy() {
        // Unregisters before super so no event reaches the activity while it is being torn down;
        // nulling the adapter turns any later callback into a no-op.
        EventBus.getDefault().unregister(this)
        adapter = null
        super.onDestroy()
    }

    private fun setRecyclerViewData(list: ArrayList<DownloadTaskData>) {
        // Only the first call creates the adapter, with that emission's list; later calls just
        // rebind.
        if (adapter == null) {
            adapter = DownloadingAdapter(activityContext, list)
            adapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(v: View, holder: RecyclerView.ViewHolder, position: Int) {
                    adapter?.apply {
                        // Ignores positions outside the data, such as RecyclerView's -1 for an
                        // unbound holder.
                        if (position >= 0 && datas.size > position) {
                            val item = datas[position]
                            // In select mode a tap toggles the task's flag and recounts; otherwise
                            // it asks for storage permission before starting the task.
                            if (selectMode) {
                                item.checked = !item.checked
                                notifyItemChanged(position)
                                checkSelectAll()
                            } else {
                                checkPermissionAndOpen(item)
                            }

                        }
                    }
                }

                override fun onItemLongClick(v: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                    adapter?.apply {
                        // A long press is consumed only outside select mode, where it opens the
                        // cancel popup; in select mode it returns false.
                        if (!selectMode) {
                            if (position >= 0 && datas.size > position) {
                                val item = datas[position]
                                showClearPopup(item, v)
                            }
                            return true
                        }
                    }
                    return false
                }

            })

            recyclerView.layoutManager = LinearLayoutManager(activityContext)
            recyclerView.itemAnimator = DefaultItemAnimator()
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            recyclerView.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows a one-item popup above the pressed row; tapping it dismisses the popup and cancels
     * that task by taskId through the transport provider.
     */
    private fun showClearPopup(data: DownloadTaskData, v: View) {
        var clear = TextView(activityContext)
        clear.apply {
            setText(R.string.transport_clear_all)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(ValuesUtil.getColor(R.color.white))
            setBackgroundResource(R.drawable.clear_pop)
            setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            setPadding(0, 0, 0, SizeUtils.dp2px(12f))
            setGravity(Gravity.CENTER)
        }
        var popupWindow = PopupWindow(
            clear, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        // The popup is focusable and has a background drawable, so a touch outside it dismisses
        // it.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.setOutsideTouchable(true)
        clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow.dismiss()
                TransportProviderHolder.getInstance().transportProvider.cancelTask(data.taskId)
            }
        })
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // Centred horizontally, with its y set 50 pixels above the row's top on screen; for
        // example, a row at y 800 puts the popup at 750.
        popupWindow.showAtLocation(v, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, location[1] - 50)
    }

    private fun checkPermissionAndOpen(data: DownloadTaskData?) {
        // The permission request runs on every open. A denial sends the user to system settings; a
        // grant starts the task by id, and a null task does nothing.
        XXPermissions.with(activityContext)
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    PublicStaticMethod.goSystemSetting(activityContext, false, 4)
                }

                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    data?.let {
                        TransportProviderHolder.getInstance().transportProvider.startTaskById(data.taskId)
                    }
                }

            })
    }

}
