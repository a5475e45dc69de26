/*
 * Shows a bottom popup for one or several cloud document items: a header with name, date, size and
 * icon, and a grid of operation entries whose enabled state, label and icon depend on the item's
 * location, type, sharing preferences and lock status. Each show call first builds or reuses the
 * popup and adapter through initPopwindow and fills the header. It then adjusts entries through
 * the adapter's map, which is keyed by each entry's name string resource id. For one item outside
 * search mode it also posts a lock-info request and updates the lock entry when the reply arrives,
 * but only if that same item is still shown. Tapping an enabled entry passes the entry's current
 * icon resource id and the selected items to the IFileOperate listener, which must be set before
 * any show, and then dismisses the popup.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NoDoubleClickListener;
import com.lanmeto.modulebase.cache.ThumbnailCache;
import com.lanmeto.modulebase.module.bean.request.FileLockInfoBean;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FileOperate implements View.OnClickListener {
    /**
     * Receives entry taps, show and dismiss events. show() and dismiss() call it without a null
     * check, so setFileOperate must run before the first show.
     */
    private IFileOperate fileOperate;
    private PopupWindow popupWindow;
    private GridView gv_fileoperate;
    private View popView;
    private ASTextView tv_filename, tv_date, tv_size;
    private View rl_date_size;
    private ImageView iv_icon;
    private GridViewAdapter mAdapter;
    /**
     * Position passed to the latest single-item show: -1 when reached from the multi-select path,
     * and reset to -1 on dismiss.
     */
    public int index = -1;
    /**
     * Item of the current single-item show, or null after dismiss. The lock reply compares it by
     * identity with its own item, so replies for an item no longer shown are dropped.
     */
    public ANObjectItem anObjectItem;
    /**
     * Handed to IFileOperate.dismiss, then cleared in the dismiss listener, so a value set through
     * setOpenAnotherView affects only the next dismissal.
     */
    private boolean isOpenAnotherView = false;
    /**
     * Mode of the latest show. initPopwindow and the dismiss listener read it to decide whether
     * the adapter may be kept.
     */
    private boolean isSearchModeShowing = false;
    private Context context;
    /**
     * Items handed to IFileOperate.onClick. The same list instance is passed every time and is
     * refilled by each show or cleared by cancel, so a listener that keeps it sees later changes.
     */
    private ArrayList<ANObjectItem> arrayList = new ArrayList<>();

    /**
     * Blocked so that a Context is always supplied and init() always runs.
     */
    private FileOperate() {
    }

    public FileOperate(Context context) {
        this.context = context;
        init();
    }

    private void closeFileOperatePopWindow() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    private void init() {
        // Views are looked up once here and reused across every show. Only their contents change.
        popView = View.inflate(context, R.layout.ll_fileoperate_bottom_pop, null);
        gv_fileoperate = (GridView) popView.findViewById(R.id.gv_fileoperate);
        tv_filename = (ASTextView) popView.findViewById(R.id.tv_filename);
        iv_icon = (ImageView) popView.findViewById(R.id.iv_icon);
        tv_date = (ASTextView) popView.findViewById(R.id.tv_date);
        tv_size = (ASTextView) popView.findViewById(R.id.tv_size);
        rl_date_size = popView.findViewById(R.id.rl_date_size);
        popView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        mAdapter = new GridViewAdapter(context);
        gv_fileoperate.setAdapter(mAdapter);

        gv_fileoperate.setOnItemClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                if (fileOperate != null) {
                    ArrayList<OperateInfo> operateInfos = mAdapter.getOperateInfos();
                    // Guards against a tap on a position that the current entry list no longer
                    // holds, for example after hideOtherBtns has replaced it with the shorter
                    // search list.
                    if (operateInfos.size() <= position)
                        return;
                    OperateInfo operateInfo = operateInfos.get(position);
                    if (operateInfo.clickable) {
                        // Sends the entry's icon, not its label. checkCollectState and
                        // checkManuallockState swap that icon, so the listener can tell
                        // add-collect from cancel-collect, or lock from unlock.
                        fileOperate.onClick(operateInfo.icon, arrayList);
                        // Disabled entries leave the popup open.
                        closeFileOperatePopWindow();
                    }
                }
            }
        });
    }

    private void initPopwindow(final boolean isSearchMode, View view) {
        // An adapter kept from a search-mode show holds the shorter search list.
        if (mAdapter == null || isSearchModeShowing && !isSearchMode) {
            mAdapter = new GridViewAdapter(context);
            gv_fileoperate.setAdapter(mAdapter);
        }
        isSearchModeShowing = isSearchMode;
        // Set-up runs only while no window exists. A window given through setPopupWindow is used
        // as it is, without this style or the dismiss listener.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setAnimationStyle(R.style.popwindow_frombottom_animation);
            // This listener is attached only when the popup is first built, and it reads the mode
            // of the latest show from a field. Clearing mAdapter outside search mode makes the
            // next show build a fresh adapter, which resets the clickable flags, the collect label
            // and the lock label to their defaults.
            popupWindow.setOnDismissListener(() -> {
                fileOperate.dismiss(isOpenAnotherView);
                isOpenAnotherView = false;
                index = -1;
                anObjectItem = null;
                tv_date.setText("");
                iv_icon.setImageBitmap(null);
                tv_filename.setText("");
                if (!isSearchModeShowing) {
                    mAdapter = null;
                }
            });
        }

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Called after the window is on screen. fileOperate must already be set.
        fileOperate.show();
    }

    public void showFileOperatePopWindow(View view, final int position, final ANObjectItem info, final boolean isSearchMode) {
        initPopwindow(isSearchMode, view);
        tv_filename.setText(info.docname);
        // Divides by 1000 before java.util.Date, which takes milliseconds, so mModified is read as
        // microseconds. For example, 1_600_000_000_000_000 becomes 1_600_000_000_000 ms.
        tv_date.setText(info.mModified == null ? "" : TimeUtil.getStandardTime(new Date(info.mModified / 1000)));

        tv_size.setText(info.mIsDirectory ? "" : SdcardFileUtil.FormetFileSize(info.size));
        // The date/size row is hidden when no date text was produced.
        rl_date_size.setVisibility(TextUtils.isEmpty(tv_date.getText().toString()) ? View.GONE : View.VISIBLE);
        iv_icon.setVisibility(View.VISIBLE);

        // The header is filled before the item is recorded. arrayList always holds exactly this
        // one item for a single-item show.
        index = position;
        anObjectItem = info;
        arrayList.clear();
        arrayList.add(info);

        // Top-level folders use fixed icons chosen by doctype. An unlisted doctype leaves iv_icon
        // as it was, which is cleared on every dismiss.
        if ("root".equals(info.mParentPath) && !(TextUtils.isEmpty(info.doctype))) {//服务器最顶层文件夹
            switch (info.doctype) {
                case "userdoc":
                case "sharedoc":
                    iv_icon.setImageResource(R.drawable.icon_grwd);
                    break;
                case "groupdoc":
                    iv_icon.setImageResource(R.drawable.icon_qzwd);
                    break;
                case "customdoc":
                    iv_icon.setImageResource(R.drawable.icon_wdk);
                    break;
                case "archivedoc":
                    iv_icon.setImageResource(R.drawable.icon_gdk);
                    break;

                default:
                    break;
            }

        } else {
            // A size of -1 marks a folder and gets the folder drawable. Any other size loads the
            // cached thumbnail path, with a type icon from the file name shown meanwhile.
            Glide.with(context).load(info.size == -1 ? R.drawable.directory_normal : ThumbnailCache.getInstance().buildPath(info.docid, info.doctype, info.display, info.otag))
                    .placeholder(SdcardFileUtil.getFileDrawable(info.docname, false))
                    .into(iv_icon);
        }
        // 加载不同的数据源
        if (isSearchMode) {
            // Search mode swaps in the search entry list. Lookups by id below assume that list
            // contains the entry, and this branch returns before any lock request is made.
            mAdapter.hideOtherBtns();
            // Folders (size -1) cannot be downloaded. Files re-enable download, because the same
            // adapter may be kept between search shows.
            mAdapter.getSparseOperateInfos().get(R.string.file_download).clickable = info.size != -1;
            mAdapter.checkCollectState(true, info.collected);
            mAdapter.notifyDataSetChanged();
            return;
        } else {
            // Each sparse lookup assumes the default entry array contains that string id; a
            // missing one yields null here.
            mAdapter.getSparseOperateInfos().get(R.string.file_download).clickable = info.size != -1;
            mAdapter.getSparseOperateInfos().get(R.string.comment_comment).clickable = info.size != -1;
            mAdapter.checkCollectState(false, info.collected);

            // 是否禁用
            final boolean isCanclick = "root".equals(info.mParentPath) || position == -2 || "archivedoc".equals(info.doctype);

            // 移动
            mAdapter.getSparseOperateInfos().get(R.string.file_move).clickable = !isCanclick;

            // 重命名
            mAdapter.getSparseOperateInfos().get(R.string.file_rename).clickable = !isCanclick;

            // 删除
            mAdapter.getSparseOperateInfos().get(R.string.file_delete_from_cloud).clickable = !isCanclick;

            // 密级标签
            mAdapter.getSparseOperateInfos().get(R.string.attribute_label).clickable = !"root".equals(info.mParentPath) && !"archivedoc".equals(info.doctype);
            // 分享状态校验
            if ("userdoc".equals(info.doctype)) {
                mAdapter.getSparseOperateInfos().get(R.string.inner_share_6).clickable = SharedPreference.getUserInner();
                mAdapter.getSparseOperateInfos().get(R.string.file_shareing_6).clickable = SharedPreference.getUserOut();
            }
            if ("groupdoc".equals(info.doctype)) {
                mAdapter.getSparseOperateInfos().get(R.string.inner_share_6).clickable = SharedPreference.getGroupInner();
                mAdapter.getSparseOperateInfos().get(R.string.file_shareing_6).clickable = SharedPreference.getGroupOut();
            }
            if ("sharedoc".equals(info.doctype) || "customdoc".equals(info.doctype)) {
                mAdapter.getSparseOperateInfos().get(R.string.file_sharedLink).clickable = true;
                mAdapter.getSparseOperateInfos().get(R.string.inner_share_6).clickable = true;
                mAdapter.getSparseOperateInfos().get(R.string.file_shareing_6).clickable = true;
            }
            mAdapter.notifyDataSetChanged();
        }

        // The lock state is fetched on every single-item non-search show. Until the reply arrives,
        // the lock entry keeps its current label and clickable flag.
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(new FileLockInfoBean(info.docid), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        switch (resource.status) {
                            case SUCCESS:
                                try {
                                    JSONObject jsonObject = new JSONObject(resource.data);
                                    // A reply without islocked leaves the lock entry unchanged.
                                    // lockerid is read only when the item is locked and stays ""
                                    // otherwise.
                                    if (jsonObject.has("islocked")) {
                                        boolean islocked = jsonObject.getBoolean("islocked");
                                        String lockerid = "";
                                        if (islocked) {
                                            lockerid = jsonObject.getString("lockerid");
                                        }
                                        // Skips the update if the popup was dismissed (mAdapter or
                                        // anObjectItem cleared) or re-shown for another item. The
                                        // item's lock fields are written only in that case.
                                        if (mAdapter != null && anObjectItem == info) {
                                            anObjectItem.islocked = islocked;
                                            anObjectItem.lockerid = lockerid;
                                            // Folders pass false, so their lock entry is disabled
                                            // and keeps its label.
                                            mAdapter.checkManuallockState(!info.mIsDirectory, position,
                                                    anObjectItem.islocked, anObjectItem.lockerid, anObjectItem.doctype);//设置手动锁
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case ERROR:
                                ApiException e = resource.exception;
                                if (e != null) {
                                    // A missing object always gets its own message. Other errors
                                    // show the server message only when the network check passes.
                                    if (e.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                                        ToastUtils.showMessage(R.string.share_file_or_folder_not_exists);
                                    } else if (NetWorkCheckUtils.checkBeforeSendReq()) {
                                        ToastUtils.showMessage(e.errorMsg);
                                    }
                                }
                                // On any error the lock entry is disabled, using the lock fields
                                // already on the item.
                                if (mAdapter != null && anObjectItem == info) {
                                    mAdapter.checkManuallockState(false, position, anObjectItem.islocked, anObjectItem.lockerid, anObjectItem.doctype);//设置手动锁
                                }
                                break;
                        }
                    }
                });

    }

    /**
     * 设置多选操作时弹窗标题
     */
    private void setPopTitleForMultiOperate(@NonNull ArrayList<ANObjectItem> selectedObjectItems) {
        // A size of -1 counts as a folder, the same test used for the folder icon above.
        int file = 0;
        int folder = 0;
        for (ANObjectItem anObjectItem : selectedObjectItems) {
            if (anObjectItem.size == -1) {//文件夹
                folder++;
            } else {
                file++;
            }
        }

        // Example: 2 folders and 3 files give the documents string with 5. Only files, or only
        // folders, use their own string with that count. One item shows its name, and the list
        // must hold at least one item.
        if (selectedObjectItems.size() > 1) {
            if (folder == 0) {//包含文件个数
                tv_filename.setText(String.format(ValuesUtil.getString(R.string.number_some_files), file));
            } else if (file == 0) {//包含文件夹个数
                tv_filename.setText(String.format(ValuesUtil.getString(R.string.number_some_folders), folder));
            } else {//包含文档个数
                tv_filename.setText(String.format(ValuesUtil.getString(R.string.number_some_documents), folder + file));
            }
        } else {
            tv_filename.setText(selectedObjectItems.get(0).docname);
        }
    }

    public void showFileOperatePopWindowForMultiOperate(View view, ArrayList<ANObjectItem> selectedObjectItems) {
        // A single selection goes through the single-item path with position -1 and non-search
        // mode, so it gets the header details and the lock request.
        if (selectedObjectItems.size() == 1) {
            showFileOperatePopWindow(view, -1, selectedObjectItems.get(0), false);
            return;
        }

        // Filled before initPopwindow, unlike the single-item path, because the header title and
        // the checks below read from this selection.
        arrayList.clear();
        arrayList.addAll(selectedObjectItems);

        initPopwindow(false, view);
        setPopTitleForMultiOperate(selectedObjectItems);
        rl_date_size.setVisibility(View.GONE);
        iv_icon.setVisibility(View.GONE);

        // Entries that act on exactly one item are disabled. Rename is set false below for the
        // same reason.
        mAdapter.getSparseOperateInfos().get(R.string.file_open).clickable = false;
        mAdapter.getSparseOperateInfos().get(R.string.file_sharedLink).clickable = false;
        mAdapter.getSparseOperateInfos().get(R.string.inner_share_6).clickable = false;
        mAdapter.getSparseOperateInfos().get(R.string.file_shareing_6).clickable = false;
        mAdapter.getSparseOperateInfos().get(R.string.comment_comment).clickable = false;
        mAdapter.getSparseOperateInfos().get(R.string.collect_add_collect).clickable = false;
        mAdapter.getSparseOperateInfos().get(R.string.file_manuallock_lock).clickable = false;

        // Only the first item's parent and doctype decide. That assumes all selected items come
        // from the same folder.
        final boolean isCanclick = "root".equals(selectedObjectItems.get(0).mParentPath) || "archivedoc".equals(selectedObjectItems.get(0).doctype);//归档库部分操作不可点
        mAdapter.getSparseOperateInfos().get(R.string.file_move).clickable = !isCanclick;
        mAdapter.getSparseOperateInfos().get(R.string.file_rename).clickable = false;
        mAdapter.getSparseOperateInfos().get(R.string.file_delete_from_cloud).clickable = !isCanclick;
        mAdapter.getSparseOperateInfos().get(R.string.attribute_label).clickable = !isCanclick;
        // Download is disabled if any item is a directory. Otherwise it keeps its current value,
        // which is enabled on a fresh adapter.
        for (ANObjectItem selectedObjectItem : selectedObjectItems) {
            if (selectedObjectItem.mIsDirectory) {
                mAdapter.getSparseOperateInfos().get(R.string.file_download).clickable = false;
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The list is cleared before dismissing, so the dismiss listener and
                // IFileOperate.dismiss see it empty.
                arrayList.clear();
                closeFileOperatePopWindow();
                break;
        }
    }

    public void setFileOperate(@NonNull IFileOperate fileOperate) {
        this.fileOperate = fileOperate;
    }

    public void setOpenAnotherView(boolean openAnotherView) {
        isOpenAnotherView = openAnotherView;
    }

    /**
     * Replacing the window skips the set-up in initPopwindow, including the listener that resets
     * the header and current item.
     */
    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public interface IFileOperate {
        /**
         * res is the tapped entry's current enabled icon resource id. arrayList is the shared
         * selection list.
         */
        void onClick(int res, ArrayList<ANObjectItem> arrayList);

        void dismiss(boolean isOpenAnotherView);

        void show();
    }

    /**
     * Holds the grid's entries twice: operateInfos in display order, and operateInfosSparse
     * mapping each name's string resource id to the same OperateInfo object. A change made through
     * the map therefore shows in the grid after notifyDataSetChanged.
     */
    static class GridViewAdapter extends BaseAdapter {
        private final ArrayList<OperateInfo> operateInfos = new ArrayList<>();
        private final SparseArray<OperateInfo> operateInfosSparse = new SparseArray<>();
        private Context context;
        /**
         * These arrays are static and shared by all adapters. Each new adapter recycles the
         * previous TypedArrays and obtains fresh ones, and hideOtherBtns reads the latest set.
         */
        private static String[] NAMES;
        private static TypedArray NAMES_TYPED;
        private static TypedArray DRAWABLES;
        private static TypedArray DRAWABLES_GREY;
        private static String[] SEARCH_NAMES;
        private static TypedArray SEARCH_NAMES_TYPED;
        private static TypedArray SEARCH_DRAWABLES;
        private static TypedArray SEARCH_DRAWABLES_GREY;
        Resources resources;

        private GridViewAdapter(@NonNull Context context) {
            this.context = context;
            resources = context.getResources();
            recycleTypedArrays(NAMES_TYPED, DRAWABLES, DRAWABLES_GREY, SEARCH_NAMES_TYPED, SEARCH_DRAWABLES, SEARCH_DRAWABLES_GREY);
            // Each name array is read twice: getStringArray gives the display text, and
            // obtainTypedArray gives the string resource id used as the map key.
            NAMES = resources.getStringArray(R.array.file_operate_name);
            NAMES_TYPED = resources.obtainTypedArray(R.array.file_operate_name);
            DRAWABLES = resources.obtainTypedArray(R.array.file_operate_icon);
            DRAWABLES_GREY = resources.obtainTypedArray(R.array.file_operate_icon_grey);
            SEARCH_NAMES = resources.getStringArray(R.array.file_operate_name_search);
            SEARCH_NAMES_TYPED = resources.obtainTypedArray(R.array.file_operate_name_search);
            SEARCH_DRAWABLES = resources.obtainTypedArray(R.array.file_operate_icon_search);
            SEARCH_DRAWABLES_GREY = resources.obtainTypedArray(R.array.file_operate_icon_grey_search);
            if (!operateInfos.isEmpty()) {
                operateInfos.clear();
            }
            if (operateInfosSparse.size() > 0) {
                operateInfosSparse.clear();
            }

            OperateInfo operateInfo;
            // Entries are matched to icons by index, so the name, icon and grey icon arrays must
            // line up. A missing icon resolves to 0.
            for (int i = 0; i < NAMES.length; i++) {
                operateInfo = new OperateInfo(NAMES[i], DRAWABLES.getResourceId(i, 0), DRAWABLES_GREY.getResourceId(i, 0));
                operateInfos.add(operateInfo);
                operateInfosSparse.put(NAMES_TYPED.getResourceId(i, 0), operateInfo);
            }
        }

        /**
         * Nulls are skipped, because the statics are all null before the first adapter is built.
         */
        private static void recycleTypedArrays(TypedArray... arrays) {
            for (TypedArray array : arrays) {
                if (array != null) {
                    array.recycle();
                }
            }
        }

        private void setDataHolder(ViewHolder holder, int position) {
            // Returns early for positions past the current list, leaving the recycled view
            // unchanged.
            if (operateInfos.size() <= position)
                return;
            OperateInfo operateInfo = operateInfos.get(position);
            holder.tv_name.setText(operateInfo.name);
            // 根据是否可点击设置不同的颜色和图标
            if (operateInfo.clickable) {
                holder.tv_name.setTextColor(ValuesUtil.getColor(R.color.black_333333));
                holder.iv_icon.setImageResource(operateInfo.icon);
            } else {
                holder.tv_name.setTextColor(ValuesUtil.getColor(R.color.gray_999999));
                holder.iv_icon.setImageResource(operateInfo.disableIcon);
            }
        }

        @Override
        public int getCount() {
            return operateInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return operateInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Entries have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Rows are inflated once and then reused through the holder stored in the view's tag.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_fileoperate_grid, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            setDataHolder(holder, position);
            return view;
        }

        void hideOtherBtns() {
            // 每次都去重置搜索模式下的数据源
            String[] names = SEARCH_NAMES;
            if (!operateInfos.isEmpty()) {
                operateInfos.clear();
            }
            if (operateInfosSparse.size() > 0) {
                operateInfosSparse.clear();
            }
            OperateInfo operateInfo;
            // New OperateInfo objects start enabled, so clickable changes from an earlier show do
            // not carry over.
            for (int i = 0; i < names.length; i++) {
                operateInfo = new OperateInfo(names[i], SEARCH_DRAWABLES.getResourceId(i, 0), SEARCH_DRAWABLES_GREY.getResourceId(i, 0));
                operateInfos.add(operateInfo);
                operateInfosSparse.put(SEARCH_NAMES_TYPED.getResourceId(i, 0), operateInfo);
            }
            notifyDataSetChanged();
        }

        void checkCollectState(boolean isSearchMode, boolean isCollect) {
            // Only the label and icon change, and only if the current list has a collect entry.
            // Clickable stays as it was.
            if (operateInfosSparse.get(R.string.collect_add_collect) != null) {
                OperateInfo operateInfo = operateInfosSparse.get(R.string.collect_add_collect);
                operateInfo.name = ValuesUtil.getString(isCollect ? R.string.collect_cancel : R.string.collect_add_collect);
                operateInfo.icon = isCollect ? R.drawable.img_file_collected : R.drawable.img_file_uncollected;
            }
        }

        void checkManuallockState(boolean clickEnable, int position, boolean islocked, String lockerid, String doctype) {
            if (operateInfosSparse.get(R.string.file_manuallock_lock) != null) {
                OperateInfo operateInfo = operateInfosSparse.get(R.string.file_manuallock_lock);
                // Archive items are never clickable. The label and icon are only updated when
                // clickEnable is true, otherwise the previous ones stay.
                operateInfo.clickable = clickEnable && !"archivedoc".equals(doctype);//归档库部分操作不可点
                if (clickEnable) {
                    if (islocked) {
                        // Compares the current user id with lockerid. A match offers unlock, while
                        // a lock held by someone else offers the img_file_qs action.
                        if (SharedPreference.getUserId().equals(lockerid)) {//锁定的人是自己
                            operateInfo.name = ValuesUtil.getString(R.string.file_manuallock_unlock);
                            operateInfo.icon = R.drawable.img_file_unlock;
                        } else {
                            operateInfo.name = ValuesUtil.getString(R.string.file_manuallock_trylock);
                            operateInfo.icon = R.drawable.img_file_qs;
                        }
                    } else {
                        operateInfo.name = ValuesUtil.getString(R.string.file_manuallock_lock);
                        operateInfo.icon = R.drawable.img_file_lock;
                    }
                }
                // Refreshes the grid directly, because this runs from the network callback after
                // the show method has already notified.
                notifyDataSetChanged();
            }
        }

        @NonNull
        ArrayList<OperateInfo> getOperateInfos() {
            // Returns the live list, not a copy, so callers see the entries as they are at tap
            // time.
            return operateInfos;
        }

        SparseArray<OperateInfo> getSparseOperateInfos() {
            return operateInfosSparse;
        }
    }

    /**
     * One grid entry. name and icon can be replaced after creation by the collect and lock
     * updates.
     */
    static class OperateInfo {
        public String name;
        /**
         * Shown when enabled, and also the value passed to IFileOperate.onClick.
         */
        public int icon;
        int disableIcon;
        /**
         * Starts true. Show methods and the lock update switch it off per item.
         */
        public boolean clickable = true;

        OperateInfo(String name, int icon, int disableIcon) {
            this.name = name;
            this.icon = icon;
            this.disableIcon = disableIcon;
        }
    }

    /**
     * Caches the row's two views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tv_name;
        public ImageView iv_icon;

        ViewHolder(View view) {
            this.tv_name = view.findViewById(R.id.tv_item_name);
            this.iv_icon = view.findViewById(R.id.iv_item_icon);
        }
    }
}
