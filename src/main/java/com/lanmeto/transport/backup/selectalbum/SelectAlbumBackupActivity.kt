/*
 * Shows the device's image folders as a two-column checkable grid and lets the user choose which
 * to back up. initView observes the view model's album LiveData and starts the disk scan. Each
 * delivery goes to showAlbums, which builds the adapter the first time and afterwards only
 * refreshes it. Item taps flip isSelected on the adapter's AlbumInfo items and recount the
 * selection, which drives the submit button. Submitting asks the view model to persist the choice
 * and then closes the screen.
 */
package com.lanmeto.transport.backup.selectalbum

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.utils.FileImageloader
import com.lanmeto.libcommon.utils.SizeUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.recyclerview.GridDividerItemDecoration
import com.lanmeto.transport.R
import com.vinpin.adapter.CommonAdapter
import com.vinpin.adapter.MultiItemTypeAdapter
import com.vinpin.adapter.base.ViewHolder
import kotlinx.android.synthetic.main.module_ts_activity_select_album_backup.*

/**
 * 选择备份相册
 */
class SelectAlbumBackupActivity : BaseActivity(), View.OnClickListener {
    // Null until the first album list arrives. showAlbums uses that to choose between building the
    // grid and refreshing it, and onDestroy clears it again.
    private var mAdapter: CommonAdapter<AlbumInfo>? = null
    // Obtained through the application-backed factory for this activity, so the scanned albums and
    // their flags outlive a configuration change.
    private val mViewModel: SelectImageBackupViewModel by lazy {
        ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(SelectImageBackupViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, SelectAlbumBackupActivity::class.java)
            val bundle = Bundle()
            intent.putExtras(bundle)
            return intent
        }
    }

    // With at least one album selected, the button is enabled and the count goes into the format
    // string (3 selected gives that string filled with 3). With zero, it is disabled, greyed out
    // and shows the default title.
    private fun setSubmitButtonState(selectedCount: Int) {
        if (selectedCount > 0) {
            txt_submit.isEnabled = true
            txt_submit.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.app_color))
            txt_submit.setTextColor(ContextCompat.getColor(activityContext, R.color.white))
            txt_submit.text = String.format(ValuesUtil.getString(R.string.backup_img_select_ok), selectedCount)
        } else {
            txt_submit.isEnabled = false
            txt_submit.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.gray_F6F6F6))
            txt_submit.setTextColor(ContextCompat.getColor(activityContext, R.color.gray_999999))
            txt_submit.setText(R.string.backup_img_select_backup_photo_title)
        }
    }

    override fun onBackPressed() {
        finish()
        // The back icon and submit both route through onBackPressed, so every exit runs finish
        // followed by this transition call.
        overridePreviousTransition()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> {
                onBackPressed()
            }

            R.id.txt_submit -> {
                // This runs before closing because finishing leads to the view model's onCleared,
                // which empties the album list that submit reads.
                mViewModel.submit()
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        mAdapter = null
        super.onDestroy()
    }

    override fun beforeInitView() {
        super.beforeInitView()
        img_back.setOnClickListener(this)
        txt_submit.setOnClickListener(this)
        // The button starts disabled; the real count is applied once albums are delivered.
        setSubmitButtonState(0)
    }

    override fun createContentView(): View {
        return View.inflate(activityContext, R.layout.module_ts_activity_select_album_backup, null)
    }

    override fun initView() {
        // Null deliveries are skipped. A recreated activity re-observes here, and the guarded scan
        // call does not rescan.
        mViewModel.mInfos.observe(this, Observer { it ->
            if (it != null) {
                showAlbums(it)
            }
        })
        mViewModel.getImagesFromDisk(contentResolver)
    }

    private fun showAlbums(items: List<AlbumInfo>) {
        if (mAdapter == null) {
            mAdapter = object : CommonAdapter<AlbumInfo>(activityContext, R.layout.module_ts_item_select_album, items) {
                override fun convert(holder: ViewHolder, item: AlbumInfo, pos: Int) {
                    holder.setText(R.id.txt_album_name, item.name)
                    holder.setText(R.id.txt_image_count, item.pictureInfos.size.toString() + "")

                    var ck_album = holder.getView<CheckBox>(R.id.ck_album)
                    // The listener is attached before isChecked is set, so binding a recycled cell
                    // whose checked state differs also plays the pulse.
                    ck_album.setOnCheckedChangeListener(ScaleCheckListener)
                    ck_album.isChecked = item.isSelected
                    var img_cover = holder.getView<ImageView>(R.id.img_cover)
                    // A null cover path shows the placeholder. This happens for the empty camera
                    // album the view model adds when no camera folder exists.
                    if (item.coverImagePath == null)
                        img_cover.setImageResource(R.drawable.upload_pictures_no)
                    else {
                        val path = "file://" + item.coverImagePath
                        // The tag holds the latest path requested for this possibly recycled view,
                        // and the load callback compares against it.
                        img_cover.tag = path
                        // Only apply the bitmap if the view still shows the same path
                        FileImageloader.getImage(path, FileImageloader.OnImageLoadingComplete {
                            if (path == img_cover.tag) {
                                img_cover.setImageBitmap(it)
                            }
                        })
                    }

                }
            }
            mAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, pos: Int) {
                    mAdapter?.run {
                        // Ignores taps whose position is past the data, e.g. pos 5 when there are
                        // 5 items.
                        if (mAdapter?.datas == null || mAdapter?.datas!!.size <= pos) return

                        val info = mAdapter?.datas!!.get(pos)
                        // Toggles the flag and rebinds only that cell, which animates its
                        // checkbox. It then recounts every item for the button.
                        info.isSelected = !info.isSelected
                        mAdapter?.notifyItemChanged(pos)
                        updateSubmitButton(mAdapter?.datas)
                    }
                }

                override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, pos: Int): Boolean {
                    return false
                }
            })
            recyclerView.layoutManager = GridLayoutManager(activityContext, 2)
            recyclerView.addItemDecoration(GridDividerItemDecoration(activityContext, SizeUtils.dp2px(20f), SizeUtils.dp2px(18f), ValuesUtil.getColor(R.color.white)))
            recyclerView.adapter = mAdapter
        } else {
            // Later deliveries only call notifyDataSetChanged; the new items list is not passed to
            // the existing adapter.
            if (mAdapter != null)
                mAdapter!!.notifyDataSetChanged()
        }

        // Counting on delivery lets selections restored from the database show on the button
        // straight away.
        updateSubmitButton(items)

    }

    // Counts items with isSelected set; a null list counts as zero. Example: flags true, false,
    // true give 2.
    private fun updateSubmitButton(items: List<AlbumInfo>?) {
        var selectedCount = 0
        items?.let {
            (0 until it.size).filter { items[it].isSelected }.forEach { selectedCount += 1 }
        }
        setSubmitButtonState(selectedCount)
    }

}
