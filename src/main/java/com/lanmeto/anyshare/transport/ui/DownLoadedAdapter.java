/*
 * List adapter for finished downloads, built on MultiSelectAdapter's selection handling. getView
 * reuses a ViewHolder kept in the row's tag and wires clicks and the checkbox through bindItem. It
 * then shows the item's drawable icon and asks FingerprintUtil for a thumbnail, using an ApiClient
 * built once from stored login settings. Long-press removal goes to
 * TransportManager.deleteDownloadedItem, and a plain click opens a clone of the item through
 * FileOpener along with the manager's downloaded list.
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
import com.lanmeto.anyshare.transport.logic.TransportManager;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FileOpener;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.ApiClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;

import java.util.ArrayList;

public class DownLoadedAdapter extends MultiSelectAdapter<ANObjectItem> {

    private CacheUtil cacheUtil;
    /**
     * Shared TransportManager singleton, used here both to delete an item and to supply the list
     * that FileOpener receives.
     */
    private TransportManager downloadManager = TransportManager.getInstance();
    /**
     * Built on the first getView from the stored user id, token, server address and efast setting,
     * then reused for every later thumbnail request.
     */
    private ApiClient imageLoader;

    public DownLoadedAdapter(Context context, ArrayList<ANObjectItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and its holder attached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.item_transport_downloaded, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final ANObjectItem item = getItem(position);

        bindItem(convertView, holder.checkBox, item);

        // icon
        holder.fileIcon.setImageResource(item.getDrawable());
        String cacheKey;
        if (cacheUtil == null) {
            cacheUtil = new CacheUtil(context);
        }
        if (imageLoader == null) {
            imageLoader = new ApiClient(context, PrefsUtil.getUserId(context),
                    PrefsUtil.getTokenId(context), PrefsUtil.getServerAddress(context), PrefsUtil.getString("efast", AppConfig.EFAST_DEFAULT, context));
        }
        cacheKey = cacheUtil.getCacheKey(item);
        // Tags the icon with this item's cache key so the async callback can tell whether the row
        // still shows the same item. Example: a row recycled from item A to item B gets B's key,
        // so A's late thumbnail fails the equals check and is dropped.
        holder.fileIcon.setTag(cacheKey);
        final ViewHolder finalHolder = holder;
        final String finalCacheKey = cacheKey;
        FingerprintUtil.loadThumbnail(context, imageLoader, item, cacheKey, 50, 150, 150, new FingerprintUtil.ThumbnailCallback() {
            @Override
            public void onSuccess(Bitmap result) {
                try {
                    if (finalCacheKey.equals(finalHolder.fileIcon.getTag())) {
                        // A null bitmap leaves in place the drawable icon set before the request.
                        if (result != null) {
                            finalHolder.fileIcon.setImageBitmap(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        });
        holder.titleView.setText(item.display);
        holder.timeView.setText(item.getDownloadDate());
        holder.sizeView.setText(item.getSizeInfo());

        return convertView;
    }

    @Override
    public void removeItem(ANObjectItem item) {
        // Removes the item through TransportManager and does not touch this adapter's own list;
        // the visible list changes when the fragment next calls setItems.
        downloadManager.deleteDownloadedItem(item);
    }


    @Override
    public void onClickListener(ANObjectItem item) {
        // FileOpener gets a clone rather than the listed item, plus the manager's full downloaded
        // list.
        ANObjectItem fileOpen=item.clone();
        FileOpener.openFile(context, fileOpen, downloadManager.getDownloadedItems());
    }

    // 加入已选列表
    public void addItem(ANObjectItem item) {
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
            onSelectionChanged();
        }
    }

    // 静态viewHolder
    static class ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private ImageView fileIcon;
        private ImageView downloadedIcon;
        private CheckBox checkBox;
        private TextView sizeView;

        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            fileIcon = (ImageView) view.findViewById(R.id.iv_fileicon);
            downloadedIcon = (ImageView) view.findViewById(R.id.iv_downloaded);
            titleView = (TextView) view.findViewById(R.id.downloaded_title);
            timeView = (TextView) view.findViewById(R.id.downloaded_time);
            sizeView = (TextView) view.findViewById(R.id.downloaded_size);
        }
    }
}
