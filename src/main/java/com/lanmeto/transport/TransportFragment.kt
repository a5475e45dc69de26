/*
 * Puts a download list and an upload list on two tabs of a pager and runs one multi-select mode
 * across them. onPreload builds the two child fragments once and wires the pager, so swipes update
 * the indicators, while indicator taps move the pager only outside multi-select mode. Select,
 * select-all and delete actions go only to the child on the current pager page, found through the
 * downloadFragment and uploadFragment getters. Deleting starts after the clear-all dialog is
 * confirmed, shows a loading dialog while the child's delete stream runs, and leaves multi-select
 * mode whether that stream succeeds or errors.
 */
package com.lanmeto.transport

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.base.BaseFragment
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.NoScrollViewPager
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.modulebase.message.Messages.ActionPayload
import com.lanmeto.modulebase.provider.ViewListener
import com.lanmeto.modulebase.provider.TaskStateListener
import com.lanmeto.transport.download.DownloadFragment
import com.lanmeto.transport.global.widget.IndicatorView
import com.lanmeto.transport.upload.UploadFragment
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

/**
 * 传输片段页面
 * 1、下载列表显示
 * 2、上传列表显示
 */
@Route(path = "/transport/TransportFragment")
class TransportFragment : BaseFragment(), ViewListener, View.OnClickListener {

    /**
     * True while the lists are in selection mode; it blocks indicator tab switches and is changed
     * only through setMultiSelectMode.
     */
    private var multiSelectMode: Boolean=false
    /**
     * Mirrors the select-all button state; onToggled sets it, and each tv_all_select tap asks the
     * current child for the opposite value.
     */
    private var selectAll = false
    /**
     * Stops a second clear-all dialog from opening over the first; it is set when one opens and
     * reset by its dismiss listener.
     */
    private var showClearDialog = false

    /**
     * Keeps the indicators in step with page changes from any source, including swipes, not only
     * indicator taps.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            setIndicatorSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    }

    override fun onPreload() {
        super.onPreload()
        // The children and adapter are created only on the first preload and reused later, so the
        // insertion order fixes index 0 as download and 1 as upload, which the getters and page
        // checks rely on.
        if (transportFragments == null) {
            transportFragments = ArrayList<BaseFragment>(2)
            transportFragments!!.add(DownloadFragment.newInstance())
            transportFragments!!.add(UploadFragment.newInstance())
            requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).adapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return transportFragments!![position]
                }

                override fun getCount(): Int {
                    return transportFragments!!.size
                }
            }
        }
        // Removing before adding stops repeated preloads from registering the same listener twice.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).removeOnPageChangeListener(pageChangeListener)
        requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).addOnPageChangeListener(pageChangeListener)
        // Every preload resets both the pager and the indicators to the download tab.
        onIndexSelected(0)
        setIndicatorSelected(0)
    }

    override fun createView(): View {
        return View.inflate(hostActivity, R.layout.module_ts_fragment_transport, null)
    }

    override fun initViews() {
        super.initViews()
        // Swiping starts enabled; setMultiSelectMode turns it off while selecting and back on
        // afterwards.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).setScrollable(true)
        val download = requireView().findViewById<IndicatorView>(R.id.iv_transport_download)
        download.setIndicatorText(R.string.transport_download)
        val upload = requireView().findViewById<IndicatorView>(R.id.iv_transport_upload)
        upload.setIndicatorText(R.string.transport_upload)
        requireView().findViewById<TextView>(R.id.tv_all_select).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_multi_select).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        download.setOnClickListener(this)
        upload.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_multi_select -> {
                setMultiSelectMode(true)
            }
            R.id.tv_all_select -> {
                setSelectAll(!selectAll)
            }

            R.id.tv_cancel -> {
                setMultiSelectMode(false)
            }
            R.id.iv_transport_download -> {
                if (!multiSelectMode) onIndexSelected(0)
            }
            R.id.iv_transport_upload -> {
                if (!multiSelectMode) onIndexSelected(1)
            }
        }
    }


    /**
     * The press counts as handled only when multi-select mode is on and the host activity's
     * loading dialog is not showing; it then leaves the mode and returns true, otherwise false
     * leaves the press to the caller.
     */
    override fun isSelectionMode(): Boolean {
        return if (multiSelectMode && !(hostActivity as BaseActivity).isLoadingDialogShowing) {
            setMultiSelectMode(false)
            true
        } else {
            false
        }
    }

    /**
     * Flips the button text between deselect-all and select-all; setMultiSelectMode calls it with
     * false when leaving the mode.
     */
    override fun onToggled(all: Boolean) {
        selectAll = all
        requireView().findViewById<TextView>(R.id.tv_all_select).setText(if (selectAll) R.string.file_all_deselect else R.string.file_all_select)
    }

    /**
     * 选中tab
     * 用于indicator的点击回调
     */
    override fun onIndexSelected(index: Int) {
        // Passing false jumps straight to the page without smooth scrolling; the page change
        // listener then updates the indicators.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).setCurrentItem(index, false)
    }

    /**
     * 清空全部的点击回调
     */
    override fun onViewClicked(view: View) {
        // Any view reported through this callback opens the confirmation; which view it was is not
        // checked.
        showClearAllDialog()
    }

    @SuppressLint("CheckResult")
    private fun deleteSelectedItems() {
        // The list to delete depends only on the pager page at confirm time, 0 for download and 1
        // for upload; if that child is not found, nothing happens and no loading dialog shows.
        if (requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).currentItem == 0) {
            val downloadFragment = downloadFragment
            if (downloadFragment != null) {
                baseActivity.setLoadingText(getString(R.string.loading_to_delete))
                baseActivity.showLoadingDialog()
                // bindToLifecycle ties the subscription to this fragment's lifecycle. On success
                // the loading text goes back to the default before the dialog is cancelled.
                downloadFragment.deleteDownload().compose(bindToLifecycle()).subscribe(object : Consumer<Boolean> {
                    override fun accept(b: Boolean) {
                        // Only a download deletion posts this ActionPayload to the event bus.
                        EventBus.getDefault().post(ActionPayload(5, ""))
                        baseActivity.setLoadingText(getString(R.string.loading_text))
                        baseActivity.cancelLoadingDialog()
                        setMultiSelectMode(false)
                    }
                }, Consumer<Throwable> {
                    // The error path runs the same cleanup, so the loading dialog is closed and
                    // selection mode is left after a failed delete too.
                    baseActivity.setLoadingText(getString(R.string.loading_text))
                    baseActivity.cancelLoadingDialog()
                    setMultiSelectMode(false)
                })
            }
        } else if (requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).currentItem == 1) {
            val uploadFragment = uploadFragment
            if (uploadFragment != null) {
                baseActivity.setLoadingText(getString(R.string.loading_to_delete))
                baseActivity.showLoadingDialog()
                uploadFragment.deleteUpload().compose(bindToLifecycle()).subscribe(object : Consumer<Boolean> {
                    override fun accept(b: Boolean) {
                        baseActivity.setLoadingText(getString(R.string.loading_text))
                        baseActivity.cancelLoadingDialog()
                        setMultiSelectMode(false)
                    }
                }, Consumer<Throwable> {
                    baseActivity.setLoadingText(getString(R.string.loading_text))
                    baseActivity.cancelLoadingDialog()
                    setMultiSelectMode(false)
                })
            }
        }
    }

    private fun setSelectAll(select: Boolean) {
        // Only the child on the current page is toggled; the other tab keeps its selection.
        if (requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).currentItem == 0) {
            val downloadFragment = downloadFragment
            downloadFragment?.setSelectAll(select)
        } else if (requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).currentItem == 1) {
            val uploadFragment = uploadFragment
            uploadFragment?.setSelectAll(select)
        }
    }

    /**
     * 优先取已添加的子Fragment，否则取列表中的实例
     */
    private val downloadFragment: DownloadFragment?
        get() {
            // A DownloadFragment held by the child fragment manager comes first; otherwise the
            // getter falls back to the list built in onPreload, or null before it exists.
            val fragments = childFragmentManager.fragments
            for (fragment in fragments) {
                if (fragment is DownloadFragment) {
                    return fragment
                }
            }
            // Index 0 holds the DownloadFragment because onPreload adds it first.
            return if (transportFragments != null) transportFragments!![0] as DownloadFragment else null
        }

    private val uploadFragment: UploadFragment?
        get() {
            val fragments = childFragmentManager.fragments
            for (fragment in fragments) {
                if (fragment is UploadFragment) {
                    return fragment
                }
            }
            // Index 1 holds the UploadFragment because onPreload adds it second.
            return if (transportFragments != null) transportFragments!![1] as UploadFragment else null
        }


    /**
     * indicator选中跟随ViewPager变化
     * 包括其他手段（手势等）改变的ViewPager
     */
    private fun setIndicatorSelected(index: Int) {
        // For index 0 or 1 exactly one indicator is selected; any other index clears both.
        requireView().findViewById<IndicatorView>(R.id.iv_transport_download).setIndicatorSelected(index == 0)
        requireView().findViewById<IndicatorView>(R.id.iv_transport_upload).setIndicatorSelected(index == 1)
    }

    private fun setMultiSelectMode(multiSelect: Boolean) {
        multiSelectMode = multiSelect
        // Leaving the mode also resets select-all, so the button shows the select text again.
        if (!multiSelectMode) onToggled(false)
        requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).setScrollable(!multiSelectMode)
        // In the mode the multi-select icon hides and the select-all and cancel controls show;
        // outside it, the reverse.
        requireView().findViewById<ImageView>(R.id.iv_multi_select).visibility = if (multiSelectMode) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_all_select).visibility = if (multiSelectMode) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_cancel).visibility = if (multiSelectMode) View.VISIBLE else View.GONE
        // The host is told about the mode only if it implements TaskStateListener.
        if (activity is TaskStateListener) {
            val mTaskStateListener = activity as TaskStateListener
            mTaskStateListener.onStateChanged(multiSelect)
        }

        // Only the child on the current page gets the mode change; swiping and indicator taps are
        // disabled while in the mode.
        if (requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).currentItem == 0) {
            val downloadFragment = downloadFragment
            downloadFragment?.setMultiSelectMode(multiSelect)
        } else if (requireView().findViewById<NoScrollViewPager>(R.id.vp_transport).currentItem == 1) {
            val uploadFragment = uploadFragment
            uploadFragment?.setMultiSelectMode(multiSelect)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAB_DOWNLOAD = 0
        const val TAB_UPLOAD = 1

        @JvmStatic
        fun newInstance(): TransportFragment {
            val args = Bundle()

            val fragment = TransportFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun showClearAllDialog() {
        if (showClearDialog) {
            return
        }
        // Set before the dialog is built and cleared only by the dismiss listener, so taps while
        // the dialog is open return early.
        showClearDialog = true
        val dialogMessage = ValuesUtil.getString(R.string.transport_clear_all_dialog_message)
        val builder = NormalDialog.Builder(fragmentContext, -1, -1, ContextCompat.getColor(fragmentContext, R.color.blue_047AFF), -1, null)
        builder.setTitle(R.string.dialog_title_prompt)
                .setMessage(dialogMessage)
                .setNegativeButton(ValuesUtil.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .setPositiveButton(ValuesUtil.getString(R.string.ok),DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // The dialog is dismissed first, then deleteSelectedItems reads the current
                    // page to choose which list to clear.
                    deleteSelectedItems()
                }).setOnDismissListener(DialogInterface.OnDismissListener { showClearDialog = false })

        // Touching outside does not close the dialog; however it does close, the dismiss listener
        // resets showClearDialog.
        builder.setCanceledOnTouchOutside(false)
        builder.create().show()
    }

    /**
     * Null until the first onPreload fills it with download at index 0 and upload at index 1; it
     * is never reassigned afterwards.
     */
    private var transportFragments: ArrayList<BaseFragment>? = null
}
