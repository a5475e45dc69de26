/*
 * List adapter over MultiSelectAdapter that renders each uploaded ANObjectItem as a row with a
 * type icon, title, date and size, and loads a thumbnail in the background. Deleting an item
 * removes its record through the UploadAPI singleton, and a tap opens the file with that API's
 * full uploaded list as context. getView creates the CacheUtil and ImageLoader on its first call,
 * building the loader from the stored user id, token, server address and port preference.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FileOpener;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.ImageLoader;
import com.example.asacpubliclibrary.utils.PrefsUtil;

import java.util.ArrayList;

public class UpLoadedAdapter extends MultiSelectAdapter<ANObjectItem> {
    private CacheUtil cacheUtil;
    private ImageLoader imageLoader;
    private UploadAPI uploadApi;

    public UpLoadedAdapter(Context context, ArrayList<ANObjectItem> data) {
        super(context,data);
        uploadApi = UploadAPI.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled view that carries no holder tag is treated as new and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            // The row uses the downloaded-item layout; the holder binds its downloaded icon, but
            // getView never sets it.
            holder = new ViewHolder(convertView = View.inflate(context, R.layout.item_transport_downloaded, null));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ANObjectItem item = getItem(position);
        bindItem(convertView, holder.selectBox, item);
        // The type icon is set first, so it stays when no thumbnail arrives and shows until one
        // does.
        holder.fileIcon.setImageResource(item.getDrawable());
        if (cacheUtil == null) {
            cacheUtil = new CacheUtil(context);
        }
        if (imageLoader==null){
            imageLoader = new ImageLoader(context, PrefsUtil.getUserId(context),
                    PrefsUtil.getTokenId(context),
                    PrefsUtil.getServerIp(context),
                    PrefsUtil.getString("efast", AppConfig.EFAST_PORT,context));
        }
        // The thumbnail path also becomes the icon's tag. A callback for a row that has since been
        // recycled for another item finds a different tag and is ignored.
        final String cacheKey = cacheUtil.getThumbnailPath(item);
        holder.fileIcon.setTag(cacheKey);
        final ViewHolder holder2 = holder;
        FingerprintUtil.loadThumbnail(context, imageLoader, item, cacheKey, 50, 150, 150, new FingerprintUtil.ThumbnailCallback() {

            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                try {
                    // A null bitmap leaves the type icon in place.
                    if ((cacheKey.equals(holder2.fileIcon.getTag())) && bitmap != null) {
                        holder2.fileIcon.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.titleView.setText(item.display);
        holder.timeView.setText(item.getDate());
        holder.sizeView.setText(item.getSizeInfo());
        return convertView;
    }

    @Override
    public void deleteItem(ANObjectItem item) {
        uploadApi.removeRecord(item.docid);
    }

    @Override
    public void onClickListener(final ANObjectItem anObjectItem) {
        FileOpener.open(context,anObjectItem,uploadApi.getUploadedItems());
    }

    static class ViewHolder {
        private CheckBox selectBox;
        private ImageView fileIcon;
        private ImageView downloadedIcon;
        private TextView titleView;
        private TextView timeView;
        private TextView sizeView;
        public ViewHolder(View rootView) {
            selectBox = (CheckBox) rootView.findViewById(R.id.cb_select);
            fileIcon = (ImageView) rootView.findViewById(R.id.iv_fileicon);
            downloadedIcon = (ImageView) rootView.findViewById(R.id.iv_downloaded);
            titleView = (TextView) rootView.findViewById(R.id.downloaded_title);
            timeView = (TextView) rootView.findViewById(R.id.downloaded_time);
            sizeView = (TextView) rootView.findViewById(R.id.downloaded_size);
        }

    }

    /**
     * An item that is already selected is ignored, so the list gets no duplicate and no change
     * notification is sent.
     */
    public void addSelectedItem(final ANObjectItem ob) {
        if(selectedItems.contains(ob)){
            return;
        }
        selectedItems.add(ob);
        notifySelectionChanged();
    }

}
