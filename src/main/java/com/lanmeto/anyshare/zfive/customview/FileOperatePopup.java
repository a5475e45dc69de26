/*
 * Bottom sheet of file actions for one or several selected items, shown as a grid of nine actions
 * (open, download, inner share, sharing, copy, move, rename, delete, comment) or a five-action
 * short menu. showSingleItem and showMultipleItems first show the window through ensurePopup,
 * which calls listener.show. They then fill the header, pick the menu and grey out cells. Greying
 * restyles cells through FileOperateAdapter and sets flags that the grid's click filter reads
 * before it calls listener.onItemSelected with the cell position. Dismissal notifies the listener,
 * clears the header and the flags, and restores the full menu's normal styling.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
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

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Date;

public class FileOperatePopup implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private GridView gridView;
    private Five_ASTextView nameText;
    private ImageView iconView;
    private Five_ASTextView dateText;
    private Five_ASTextView sizeText;
    private FileOperateAdapter adapter;
    private OperateListener listener;
    private Five_ASTextView cancelText;
    /**
     * This is created on the first showSingleItem and then kept; it supplies the thumbnail path
     * that Glide loads for items below root.
     */
    private com.lanmeto.anyshare.zfive.util.FileCacheManager iconLoader;
    private View dateSizeLayout;
    /**
     * These hold the position and item given to showSingleItem. They stay -1 and null for a
     * multi-selection and are reset when the popup is dismissed.
     */
    public int currentPosition = -1;
    public Five_ANObjectItem currentItem;
    // 内部链接按钮是否可用
    private boolean linkEnabled = true;
    // 外部链接按钮是否可用
    private boolean shareEnabled = true;
    /**
     * Set by showMultipleItems when any selected item is a directory; until dismissal it blocks
     * open, download, both links, rename and comment.
     */
    private boolean hasDirectorySelected = false;
    // 所选项目是否位于根目录
    private boolean isRootSelection = false;
    // Set by showMultipleItems for a multi-selection until the popup is dismissed.
    private boolean multipleSelected = false;

    /**
     * These static arrays are refilled by each FileOperateAdapter construction. The adapter's
     * titles and icons point at them, and the style methods write greyed icon ids straight into
     * them.
     */
    public static String[] menuTitles;
    public static int[] menuIcons;
    public static String[] shortMenuTitles;
    public static int[] shortMenuIcons;
    /**
     * True while download (1) and comment (8) are locked; only setItemState writes it for those
     * positions, and dismissal clears it.
     */
    private boolean optionsLocked = false;

    public FileOperatePopup(Context ctx) {
        this.context = ctx;

        initViews();
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.zfive_ll_fileoperate_bottom_pop, null);

        // 初始化Views
        gridView = (GridView) contentView.findViewById(R.id.gv_fileoperate);
        nameText = (Five_ASTextView) contentView.findViewById(R.id.tv_filename);
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        dateText = (Five_ASTextView) contentView.findViewById(R.id.tv_date);
        sizeText = (Five_ASTextView) contentView.findViewById(R.id.tv_size);
        cancelText = (Five_ASTextView) contentView.findViewById(R.id.tv_cancel);

        dateSizeLayout = contentView.findViewById(R.id.rl_date_size);
        cancelText.setOnClickListener(this);

        // 设置GridView的内容
        adapter = new FileOperateAdapter();
        // Building the adapter fills the static menu arrays, so it must happen before anything
        // reads menuTitles, such as the dismiss listener.
        gridView.setAdapter(adapter);
        // Clicks pass the fixed 1000 ms debounce and then the filter below. Positions are those of
        // the active menu, so in the short menu position 4 is delete, not copy.
        gridView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Items are locked by their state flags, so clicks on locked items are ignored here.
                    if ((optionsLocked && (position == 1 || position == 8)) // 不可下载，评论
                            || (position == 2 && (!linkEnabled)) // 第三个如果是灰色的，不可点击--内部链接
                            || (position == 3 && (!shareEnabled)) // 第四个如果是灰色的，不可点击--外部链接
							||(hasDirectorySelected) && (position == 0 || position == 1 || position == 2 || position == 3 || position == 6 || position == 8) //选中项含目录时，不允许打开/下载/内部链接/外部链接/重命名/评论
							||(multipleSelected) && (position == 0 || position == 2 || position == 3 || position == 6 || position == 8)
							||(isRootSelection) && (position == 5 || position == 6 || position == 7)){ //位于根目录时，不允许移动/重命名/删除
                        // Example: after a dismiss, a multi-selection of two files with no
                        // directory sets only multipleSelected. A tap on download (1) or copy (4)
                        // then reaches onItemSelected, while a tap on rename (6) returns here.
                        return;
                    }
                    listener.onItemSelected(position);
                }
            }
        });
    }

    public void setListener(OperateListener listener) {
        this.listener = listener;
    }

    /**
     * 显示popup
     *
     * @param parent
     * @param position
     * @param item
     * @param shortMenu - True to show the short menu
     */
    public void showSingleItem(View parent, int position, Five_ANObjectItem item, boolean shortMenu) {
        // The window is shown before it is filled, so grid cells may not be laid out yet when
        // setItemState runs below; this is why the adapter retries after 50 ms.
        ensurePopup(shortMenu, parent);

        nameText.setText(item.docname);
        // Date takes milliseconds, so mModified is divided by 1000; for example
        // 1,600,000,000,000,000 becomes 1,600,000,000,000. A null mModified leaves the date empty,
        // which also hides the date and size row on the next line.
        dateText.setText(item.mModified == null ? "" : DateUtils.formatDateTime(new Date(item.mModified / 1000)));
        sizeText.setText(item.mIsDirectory ? "" : FileCacheManager.formatFileSizeDecimal(item.size));
        dateSizeLayout.setVisibility(TextUtils.isEmpty(dateText.getText().toString())? View.GONE : View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        // The position is stored as given; showMultipleItems passes -1 for a one-item list.
        currentPosition = position;
        currentItem = item;

        // 显示item对应的图标
        if (iconLoader == null) {
            iconLoader = new com.lanmeto.anyshare.zfive.util.FileCacheManager(context);
        }
        // Root items get a fixed library icon chosen by doctype, with userdoc and sharedoc sharing
        // one; any other doctype leaves the image as it was. Items below root go through Glide: a
        // size of -1 loads directory_normal, anything else loads the thumbnail path, and an icon
        // chosen from the name serves as the placeholder.
        if("root".equals(item.mParentPath)){
            switch (item.doctype) {
                case "userdoc":
                case "sharedoc":
                    iconView.setImageResource(R.drawable.icon_grwd);
                    break;
                case "groupdoc":
                    iconView.setImageResource(R.drawable.icon_qzwd);
                    break;
                case "customdoc":
                    iconView.setImageResource(R.drawable.icon_wdk);
                    break;
            }
        }
        else{
            com.bumptech.glide.Glide.with(context)
                    .load(item.size == -1 ? R.drawable.directory_normal : iconLoader.getAbsoluteThumbnailPath(item))
                    .placeholder(FileCacheManager.getFileIconResId(item.docname, false))
                    .into(iconView);
        }

        // The short menu skips all per-item states and flags. Each show selects its own menu.
        adapter.switchMenu(shortMenu);
        if (shortMenu) {
            return;
        }

        // Directories lock download and comment; setItemState also copies this value into
        // optionsLocked.
        adapter.setItemState(1, item.mIsDirectory);
        adapter.setItemState(8, item.mIsDirectory);
        // Move, rename and delete are greyed for root items. setItemState stores no flag for these
        // positions, so isRootSelection, set just after, carries the click block.
        adapter.setItemState(5, "root".equals(item.mParentPath));
        adapter.setItemState(6, "root".equals(item.mParentPath));
        adapter.setItemState(7, "root".equals(item.mParentPath));
        isRootSelection = "root".equals(item.mParentPath);
        //内部链接已开启开关
        if (item.doctype != null && "userdoc".equals(item.doctype)) {
            adapter.setItemState(2, AppPreferences.isUserInnerLink(context));
            adapter.setItemState(3, AppPreferences.isUserOutLink(context));
        }
        //企业组织文档库已开启开关
        if (item.doctype != null && "groupdoc".equals(item.doctype)) {
            adapter.setItemState(2, AppPreferences.isGroupInnerLink(context));
            adapter.setItemState(3, AppPreferences.isGroupOutLink(context));
        }
        //共享文档库，自定义文档库无开启开关
        if (item.doctype != null && ("sharedoc".equals(item.doctype) || "customdoc".equals(item.doctype))) {
            adapter.setItemState(2, true);
            adapter.setItemState(3, true);
        }
    }

    /**
     * The list must not be empty, since the first item is read for the root check. A one-item list
     * is shown exactly like a single item with position -1.
     */
    public void showMultipleItems(View parent, ArrayList<Five_ANObjectItem> items) {
        if (items.size() == 1) {
            showSingleItem(parent, -1, items.get(0), false);
            return;
        }

        // This always uses the full menu. setItemStateDeferred only restyles cells and sets no
        // flags, so multipleSelected and hasDirectorySelected carry the click blocking.
        ensurePopup(false, parent);
        adapter.switchMenu(false);

        // 显示文件数目
        nameText.setText(items.size() + ResourceUtil.getString(R.string.pop_file_checked, context));
        // dateText is not written here, so the row follows whatever the last single show or the
        // dismiss cleanup left in it.
        dateSizeLayout.setVisibility(TextUtils.isEmpty(dateText.getText().toString())? View.GONE : View.VISIBLE);
        iconView.setVisibility(View.GONE);

        // 多选时置灰打开、内部链接、外部链接、重命名、评论
        adapter.setItemStateDeferred(0, true);
        adapter.setItemStateDeferred(2, true);
        adapter.setItemStateDeferred(3, true);
        // Move and delete are greyed according to the first item's parent only.
        adapter.setItemStateDeferred(5, "root".equals(items.get(0).mParentPath));
        adapter.setItemStateDeferred(6, true);
        adapter.setItemStateDeferred(7, "root".equals(items.get(0).mParentPath));
        adapter.setItemStateDeferred(8, true);
        multipleSelected = true;
        isRootSelection = "root".equals(items.get(0).mParentPath);
        // The loop stops at the first directory. That directory greys download and replaces
        // isRootSelection with its own root check. With no directory, download stays usable.
        for (Five_ANObjectItem item : items) {
            if (item.mIsDirectory) {
                hasDirectorySelected = true;
                isRootSelection = "root".equals(item.mParentPath);
                adapter.setItemStateDeferred(1, true);
                break;
            }
        }
    }
    /**
     * 隐藏popup
     */
    public void dismiss() {
        if ( popupWindow != null ) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View which) {
        // Only the cancel text is registered here; any other id is ignored.
        switch (which.getId()) {
            case R.id.tv_cancel: {
                dismiss();
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * 确保popup已经实例化， 没有则实例化
     *
     * @param shortMenu
     * @param parent
     */
    private void ensurePopup(final boolean shortMenu, View parent) {
        // 如果popup尚未实例化
        if (popupWindow == null) {
            // 实例化popupwindow
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            // 设置外部可点击
            popupWindow.setOutsideTouchable(true);
            // 设置可获取焦点
            popupWindow.setFocusable(true);
            // 设置背景透明
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            // 设置popupwindow出现和消失动画
            popupWindow.setAnimationStyle(R.style.popwindow_frombottom_animation);
            // 设置popupwindow消失监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                // This listener is built once, on the first ensurePopup call. setListener must be
                // called before any show, because show() and dismiss() are called on listener
                // without a null check.
                @Override
                public void onDismiss() {
                    // 通知监听popup已消失
                    listener.dismiss();
                    // 清空各个控件状态
                    nameText.setText("");
                    currentPosition = -1;
                    currentItem = null;
                    dateText.setText("");
                    // Clearing the image means a later root item with an unlisted doctype shows no
                    // icon.
                    iconView.setImageBitmap(null);
                    nameText.setText("");

                    // Resetting these four flags lifts every click block except link and share;
                    // linkEnabled and shareEnabled stay as applyLinkShareStyle last left them.
                    optionsLocked = false;
                    hasDirectorySelected = false;
                    isRootSelection = false;
                    multipleSelected = false;

                    // When the full menu is active, restores the normal style on all nine slots
                    // (0–8). The call is deferred so it still applies if the grid has no child views yet.
                    if (adapter.getCount() == menuTitles.length) {
                        // With the full menu, icons is menuIcons, so greyed=false writes the
                        // normal icon ids, including those of 2 and 3, back into the shared static
                        // array.
                        for (int i = 0; i <= 8;i++) {
                            adapter.setItemStateDeferred(i, false);
                        }
                    }
                }
            });
        }

        // This runs on every show, not just the first: soft input mode, bottom-centre placement
        // and the listener.show call.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 在指定位置显示popup
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 通知监听popup已显示
        listener.show();
    }

    /**
     * popup各个按钮的适配器
     */
    class FileOperateAdapter extends BaseAdapter {
        Resources resources = context.getResources();
        /**
         * These point at the full or the short static arrays, not copies, and both must have the
         * same length because getView indexes them by the same position.
         */
        private String[] titles;
        private int[] icons;

        public FileOperateAdapter() {

            // The index order here defines the positions used everywhere: 0 open, 1 download, 2
            // inner share, 3 sharing, 4 copy, 5 move, 6 rename, 7 delete, 8 comment. menuIcons
            // follows the same order.
            menuTitles =
                    new String[]{
                            resources.getString(R.string.file_open),
                            resources.getString(R.string.file_download),
                            resources.getString(R.string.inner_share),
                            resources.getString(R.string.file_shareing),
                            resources.getString(R.string.file_copy),
                            resources.getString(R.string.file_move),
                            resources.getString(R.string.file_rename),
                            resources.getString(R.string.file_delete),
							resources.getString(R.string.comment_comment)};
            menuIcons =
                    new int[] { R.drawable.img_file_open, R.drawable.img_file_download,
                            R.drawable.img_file_link,R.drawable.img_file_share, R.drawable.img_file_copy, R.drawable.img_file_move,
                            R.drawable.img_file_rename, R.drawable.img_file_delete ,R.drawable.img_file_comment };

            // The short menu keeps five entries, so its position 4 is delete.
            shortMenuTitles =
                    new String[] { resources.getString(R.string.file_open),
                            resources.getString(R.string.file_download), resources.getString(R.string.inner_share),
                            resources.getString(R.string.file_shareing), resources.getString(R.string.file_delete) };
            shortMenuIcons =
                    new int[] { R.drawable.img_file_open, R.drawable.img_file_download, R.drawable.img_file_link,R.drawable.img_file_share , R.drawable.img_file_delete };

            titles = menuTitles;
            icons = menuIcons;
        }

        @Override
        public int getCount() {
            // The count is nine for the full menu and five for the short one; the dismiss listener
            // compares it with menuTitles.length to tell the two apart.
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled through the ItemHolder tag. Only the title and icon are rebound,
            // so the style methods set the icon through the icons array plus notifyDataSetChanged,
            // and the text colour they set stays on the cell view.
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.zfive_item_fileoperate_grid, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.nameView.setText(titles[position]);
            holder.iconView.setImageResource(icons[position]);
            return convertView;
        }

        /**
         * Sets the Item State.
         * If the view at the specified position is not ready yet, the update is retried after a short delay.
         *
         * @param position The position index of the item in the adapter
         * @param enabled For positions 2 and 3 true means usable; for the other positions true means greyed out
         */
        public void setItemState(final int position, final boolean enabled) {
            // 按可见位置取item对应的view，可能为空
            final View v = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
            // The child index is the position minus the first visible position. At the top of the
            // grid, position 5 is child 5; if the first visible position were 4, position 2 would
            // give -2 and null, which leads to the retry. A cell counts as ready once getView has
            // set its tag.
            if (v != null && v.getTag() != null) {
                // 下载/移动/重命名/删除/评论
                if (position == 1 || position == 8 || position == 5 || position == 6 || position == 7 ) {
                    applyItemStyle(v, position, enabled);
                    if (position == 1 || position == 8) {
                        // Both 1 and 8 write this flag, so the later of the two calls decides its
                        // value.
                        optionsLocked = enabled;
                    }
                } else {
                    applyLinkShareStyle(v, position, enabled);
                }
            } else {
                // view尚未就绪时延时再试
                new Handler().postDelayed(
                        new Runnable() {
                            // The no-argument Handler binds to the calling thread's Looper, so
                            // setItemState must run on a thread that has one, such as the main
                            // thread.
                            @Override
                            public void run() {
                                // The retry runs only once, after 50 ms, and is skipped if the
                                // cell still does not exist.
                                final View v =
                                        gridView.getChildAt(position - gridView.getFirstVisiblePosition());
                                if (v == null || v.getTag() == null) {
                                    return;
                                }
                                if (position == 1 || position == 8 || position == 5 || position == 6 || position == 7) {
                                    applyItemStyle(v, position, enabled);
                                    if ( position == 1 || position == 8) {
                                        optionsLocked = enabled;
                                    }
                                } else {
                                    applyLinkShareStyle(v, position, enabled);
                                }
                            }
                        }, 50);
            }
        }

        /**
         * Applies the greyed-when-true style to any position, at once when the cell exists and
         * otherwise once more after 50 ms. It never touches linkEnabled, shareEnabled or
         * optionsLocked, so it changes only what is drawn.
         */
        public void setItemStateDeferred(final int position, final boolean greyed) {
            // 按可见位置取item对应的view，可能为空
            final View v = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
            if (v != null && v.getTag() != null) {
                applyItemStyle(v, position, greyed);
            } else {
                // view尚未就绪时延时再试
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                final View v =
                                        gridView.getChildAt(position - gridView.getFirstVisiblePosition());
                                // If the cell is still missing after 50 ms, the update is dropped.
                                if (v != null && v.getTag() != null) {
                                    applyItemStyle(v, position, greyed);
                                }
                            }
                        }, 50);
            }
        }

        /**
         * Greyed cells get gray_999999 text and the _grey icon; normal cells get black_333333 and
         * the plain icon. Cases use full-menu indices, and a position with no case changes only
         * the text colour.
         */
        private void applyItemStyle(View v, int position, boolean greyed) {
            ItemHolder holder = (ItemHolder) v.getTag();
            holder.nameView.setTextColor(ResourceUtil.getColor(greyed ? R.color.gray_999999 : R.color.black_333333, context));
            switch (position) {
                case 0:
                    icons[0] =
                            greyed ? R.drawable.img_file_open_grey :
                                    R.drawable.img_file_open;
                            break;
                case 1:
                    icons[1] =
                            greyed ? R.drawable.img_file_download_grey :
                                    R.drawable.img_file_download;
                            break;
                case 2:
                    icons[2] =
                            greyed ? R.drawable.img_file_link_grey :
                                    R.drawable.img_file_link;
                            break;
                case 3:
                    icons[3] =
                            greyed ? R.drawable.img_file_share_grey :R.drawable.img_file_share;
                             break;                    
                case 4:
                    icons[4] =
                            greyed ? R.drawable.img_file_copy_grey : R.drawable.img_file_copy;
                            break;
                case 5:
                    icons[5] =
                            greyed ? R.drawable.img_file_move_grey : R.drawable.img_file_move;
                            break;
                case 6:
                    icons[6] =
                            greyed ? R.drawable.img_file_rename_grey : R.drawable.img_file_rename;
                            break;
                case 7:
                    icons[7] =
                            greyed ? R.drawable.img_file_delete_grey : R.drawable.img_file_delete;
                            break;
                case 8:
                    icons[8] =
                            greyed ? R.drawable.img_file_comment_grey : R.drawable.img_file_comment;
                            break;
                default:
                    break;
            }
            notifyDataSetChanged();
        }

        /**
         * This is the inverse of applyItemStyle, where true means usable. For 2 and 3 it also
         * records linkEnabled or shareEnabled, which the click filter reads.
         */
        private void applyLinkShareStyle(View v, int position, boolean enabled) {
            ItemHolder holder = (ItemHolder) v.getTag();
            holder.nameView.setTextColor(ResourceUtil.getColor(enabled ? R.color.black_333333 : R.color.gray_999999, context));
            if (position == 2) {
                icons[2] = enabled ? R.drawable.img_file_link : R.drawable.img_file_link_grey;
                linkEnabled = enabled;
            }
            if (position == 3) {
                icons[3] = enabled ? R.drawable.img_file_share : R.drawable.img_file_share_grey;
                shareEnabled = enabled;
            }
			notifyDataSetChanged();
        }

        private void switchMenu(boolean shortMenu) {
            // Swapping the arrays changes getCount, and the grid rebuilds with five or nine cells.
            titles = shortMenu ? shortMenuTitles : menuTitles;
            icons = shortMenu ? shortMenuIcons : menuIcons;
            notifyDataSetChanged();
        }
    }

    /**
     * n is the cell position in the active menu, and it arrives only after the debounce and the
     * click filter.
     */
    public interface OperateListener {
        // 第n个按钮被点击时调用
        void onItemSelected(final int n);

        // 显示popup时调用
        void show();

        // popup消失时调用
        void dismiss();
    }

    /**
     * This caches a cell's title and icon views as the cell's tag; setItemState treats a non-null
     * tag as a ready cell.
     */
    static class ItemHolder {
        public TextView nameView;
        public ImageView iconView;

        public ItemHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_item_name);
            iconView = (ImageView) v.findViewById(R.id.iv_item_icon);
        }
    }
}
