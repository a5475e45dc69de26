/*
 * Binds uploaded file items to rows with a selection checkbox, name, size, date and type icon,
 * then requests a thumbnail from PublicStaticMethod. The image view's tag carries the thumbnail
 * path, so the callback applies a bitmap only while the row still shows that item.
 */
package com.lanmeto.transport.adapter

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.modulebase.cache.ThumbnailCache
import com.lanmeto.transport.R
import com.vinpin.adapter.base.ViewHolder

/**
 * Uses the downloaded-item row layout, so both adapters bind the same view ids.
 */
class UploadedItemAdapter(context: Context, infos: java.util.ArrayList<ANObjectItem>) : SelectableAdapter<ANObjectItem>(context, R.layout.module_ts_item_transport_downloaded, infos) {
    override fun convert(holder: ViewHolder, info: ANObjectItem, position: Int) {
        super.convert(holder, info, position)
        holder.setVisible(R.id.cb_select, selectMode)
        holder.setChecked(R.id.cb_select, info.checked)
        holder.setText(R.id.txt_file_name, info.display )
        holder.setText(R.id.txt_file_size, info.sizeInfo)
        // Shows date, where the downloaded list shows downloadDate.
        holder.setText(R.id.txt_file_time, info.date)
        val imageView = holder.getView<ImageView>(R.id.img_file_icon)
        imageView.setImageResource(info.getDrawable())
        val thumbPath = ThumbnailCache.getInstance().buildPath(info.docid, info.doctype, info.display, info.otag)
        // Set before the request, because the callback compares its own path against this tag to
        // detect recycling.
        imageView.tag = thumbPath
        PublicStaticMethod.getThumbnailBitmap(mContext, info, thumbPath, 50, 150, 150, UploadedThumbnailCallback(thumbPath, imageView))
    }
    class  UploadedThumbnailCallback(private val thumbPath: String?, private val imageView: ImageView) : PublicStaticMethod.IGetThumbnailBitmapCallBack {
        override fun getSuccess(bitmap: Bitmap?) {
            try {
                // The view may have been recycled for another item meanwhile; only apply a matching thumbnail.
                if (thumbPath == imageView.tag && bitmap != null) imageView.setImageBitmap(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * On failure the type icon set in convert stays in place.
         */
        override fun getFailure() {

        }

    }
}
