/*
 * Shows the attributes of one or more selected documents that arrive in the launching intent.
 * initView reads the selection and location, and bindAttributes then picks one of two paths. A
 * single true-folder item whose parent path is not "root" goes to loadItemAttributes, which starts
 * three independent HTTP requests whose callbacks each fill their own rows. Every other case goes
 * through loadDirSizes, which walks the selection item by item: it adds file sizes directly, asks
 * the server for folder totals, and keeps running sums in fileCount, folderCount and totalSize.
 * Tag labels built from the response open a search screen, and a loading dialog hides the content
 * while requests are pending.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.FlowLayout;
import com.lanmeto.anyshare.global.requestbean.DirSizeBean;
import com.lanmeto.anyshare.search.ui.SearchActivity;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.FileInfo;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.cache.ThumbnailCache;
import com.lanmeto.modulebase.module.bean.request.DirAttributeBean;
import com.lanmeto.modulebase.module.bean.request.FileAttributeBean;
import com.lanmeto.modulebase.module.bean.request.FileLockInfoBean;
import com.lanmeto.modulebase.module.bean.request.MetaDataBean;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened through the router path; it is also the click listener for the back row and for every tag
 * label it creates.
 */
@Route(path = "/file/AttributeActivity")
public class AttributeActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.ll_back)
    public View ll_back;
    @BindView(R.id.ll_root)
    public View ll_root;
    @BindView(R.id.tv_title)
    public ASTextView tv_title;
    @BindView(R.id.tv_attribute_loaction)
    public ASTextView tv_attribute_loaction;
    @BindView(R.id.tv_attribute_size)
    public ASTextView tv_attribute_size;
    @BindView(R.id.tv_attribute_creator)
    public ASTextView tv_attribute_creator;
    @BindView(R.id.tv_attribute_createtime)
    public ASTextView tv_attribute_createtime;
    @BindView(R.id.tv_attribute_editor)
    public ASTextView tv_attribute_editor;
    @BindView(R.id.tv_attribute_edittime)
    public ASTextView tv_attribute_edittime;
    @BindView(R.id.tv_attribute_locker)
    public ASTextView tv_attribute_locker;
    @BindView(R.id.tv_attribute_site)
    public ASTextView tv_attribute_site;
    /**
     * Gets one generated label per tag from the attributes response; the code here only ever adds
     * to it.
     */
    @BindView(R.id.fl_labels)
    public FlowLayout fl_labels;
    /**
     * Every child of this layout is cast to ASTextView when the multi-item summary is written, so
     * any other child type would fail that cast.
     */
    @BindView(R.id.ll_attribute)
    public LinearLayout ll_attribute;
    @BindView(R.id.iv_title)
    public ImageView iv_title;

    /**
     * Running file count for loadDirSizes: one for each directly selected file plus the filenum
     * reported for each folder. It starts at zero and nothing here resets it.
     */
    private long fileCount;

    /**
     * The whole launch bundle, kept so a tag click can forward it to the search screen.
     */
    private Bundle extras;



    /**
     * Only increased by the dirnum values from folder-size responses; directly selected files
     * never change it.
     */
    private long folderCount;

    /**
     * INVISIBLE rather than GONE, so the content keeps its space behind the dialog while it is
     * hidden.
     */
    private void setLoading(boolean loading){
        if (loading) {
            showLoadingDialog();
            ll_root.setVisibility(View.INVISIBLE);
        } else {
            cancelLoadingDialog();
            ll_root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Consumes the list from its head and recurses until the list is empty, then renders the
     * totals. The list is mutated (items removed, possibly cleared), so the caller's selection is
     * used up. Example: [folder A, 10 B file], where A reports 2 dirs, 5 files and 100 B, ends
     * with folderCount 2, fileCount 6 and totalSize 110.
     */
    private void loadDirSizes(ArrayList<ANObjectItem> list) {
        if (!CommonUtils.isNullOrEmpty(list)) {
            ANObjectItem topItem = list.get(0);
            // The branch depends only on the head item: a size above -1 means file, and then the
            // loop adds the size of every remaining item and counts them all in one step.
            if (topItem.size > -1) {//文件
                for (ANObjectItem item:list) {
                    totalSize += item.size;
                }
                fileCount += list.size();
                list.clear();
                loadDirSizes(list);
            } else {//目录
                // Runs again for each folder in the walk; the single cancel comes when the walk
                // ends.
                setLoading(true);
                // The folder total is fetched from the getEfast port. The walk advances only
                // inside this callback, so the folders are requested one after another, not in
                // parallel.
                HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().
                        postObject(new DirSizeBean(topItem.docid), new HttpHelper.ResultCallback<String>() {
                            @Override
                            public void onResult(@NonNull Resource<String> resource) {
                                if (resource.status == Resource.Status.SUCCESS) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(resource.data);
                                        // dirnum and filenum fall back to 0 when absent, while
                                        // totalsize is read with getLong and must be present and
                                        // numeric.
                                        long dirnum = jsonObject.optLong("dirnum");
                                        long filenum = jsonObject.optLong("filenum");
                                        long size = jsonObject.getLong("totalsize");
                                        // The head is removed before recursing, so the next call
                                        // sees the following item at the head.
                                        list.remove(topItem);
                                        folderCount += dirnum;
                                        fileCount += filenum;
                                        totalSize += size;
                                        loadDirSizes(list);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (resource.status == Resource.Status.ERROR) {
                                    // A folder that no longer exists is skipped and adds nothing.
                                    // Any other error stops the walk and shows whatever has been
                                    // summed up to this point.
                                    if (resource.exception.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                                        list.remove(topItem);
                                        loadDirSizes(list);
                                    } else {
                                        setLoading(false);
                                        // Same summary rendering as the base case: the title is
                                        // formatted with fileCount then folderCount, the size row
                                        // shows the formatted total, and every other attribute row
                                        // shows ---.
                                        tv_title.setText(String.format(ValuesUtil.getString(R.string.attribute_title), fileCount, folderCount));
                                        for (int i = 0; i < ll_attribute.getChildCount(); i++) {
                                            ASTextView aslabel = (ASTextView) ll_attribute.getChildAt(i);
                                            if (aslabel.getId() == R.id.tv_attribute_size) {
                                                aslabel.setText(SdcardFileUtil.FormetFileSize(totalSize));
                                            } else {
                                                aslabel.setText("---");
                                            }
                                        }
                                        tv_attribute_loaction.setText("---");
                                    }
                                }
                            }
                        });
            }
        } else {
            // Base case, reached once nothing is left in the list. For an empty selection all
            // three totals are still zero here.
            setLoading(false);
            tv_title.setText(String.format(ValuesUtil.getString(R.string.attribute_title), fileCount, folderCount));
            // Only the size row keeps a value. Per-item rows such as creator or edit time have no
            // meaning for a combined total, so they are blanked.
            for (int i = 0; i < ll_attribute.getChildCount(); i++) {
                ASTextView aslabel = (ASTextView) ll_attribute.getChildAt(i);
                if (aslabel.getId() == R.id.tv_attribute_size) {
                    aslabel.setText(SdcardFileUtil.FormetFileSize(totalSize));
                } else {
                    aslabel.setText("---");
                }
            }
            tv_attribute_loaction.setText("---");
        }
    }

    /**
     * Turns a name-to-number JSON object stored under csf_level_enum into a number-to-name map,
     * then looks up level in it. Returns an empty string when no name maps to that number. The map
     * is rebuilt on every call, and if two names share a number, the name the key iterator yields
     * last wins.
     */
    public String getCsfLevelName(int level) {
        Map<Integer, String> csfLevelNameMap = new HashMap<>();
        JSONObject levelJson = null;
        try {
            // When nothing is stored, a built-in JSON object with five names and their integer
            // values is used instead.
            levelJson = new JSONObject(SharedPreference.getString("csf_level_enum",
                    "{\u5185\u90e8: 6, \u673a\u5bc6: 8, \u79d8\u5bc6: 7, \u7edd\u5bc6: 9, \u975e\u5bc6: 5}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator<String> iterator = levelJson.keys();
        while (iterator.hasNext()) {
            String levelName = iterator.next();
            try {
                // A value that is not an integer is logged and skipped, and the other entries are
                // still added.
                int csflevel = levelJson.getInt(levelName);
                csfLevelNameMap.put(csflevel, levelName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (csfLevelNameMap.containsKey(level)) {
            return csfLevelNameMap.get(level);
        } else {
            return "";
        }
    }

    /**
     * Bytes summed by loadDirSizes: file sizes directly, plus the totalsize of each folder
     * request. It is formatted with FormetFileSize only when rendered.
     */
    private long totalSize;

    /**
     * Finishes without calling the superclass, then applies the base class's exit transition.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePreviousTransition();
    }

    /**
     * Handles the back row and the tag labels made in loadItemAttributes. Any other view that
     * reaches this listener is cast to ASTextView.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.ll_back) {
            onBackPressed();
            return;
        }
        ASTextView label = (ASTextView) v;
        Intent intent = new Intent(activityContext, SearchActivity.class);
        // The trimmed label text goes in as the tag extra, and the launch extras are copied in
        // after it. Intent.putExtras overwrites existing keys, so a "tag" key already in those
        // extras would replace this value.
        intent.putExtra("tag", label.getText().toString().trim());
        intent.putExtras(extras);
        activityContext.startActivity(intent);
        overrideNextTransition();
    }

    /**
     * extras is stored before bindAttributes starts any request, so it is set by the time a tag
     * label can exist and be clicked.
     */
    @Override
    public void initView() {
        ARouter.getInstance().inject(this);

        ArrayList<ANObjectItem> selected = (ArrayList<ANObjectItem>) getIntent().getSerializableExtra("selected");
        String location = getIntent().getStringExtra("location");
        extras = getIntent().getExtras();
        bindAttributes(selected, location);
        ll_back.setOnClickListener(this);
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_attribute,null);
    }

    /**
     * Exactly one item gets a thumbnail and the location text. The detail path is used only when
     * that item is a true folder and its parent path is not "root", the value FileListPageActivity
     * assigns to its root item. Everything else, including several items, goes to the size totals.
     */
    private void bindAttributes(ArrayList<ANObjectItem> selected, String location){
        if (!CommonUtils.isNullOrEmpty(selected) && selected.size() <= 1) {
            ANObjectItem item = selected.get(0);
            // A size above -1 marks a file. It gets a thumbnail loaded from the thumbnail-cache
            // path, with its file-type icon as the placeholder while it loads.
            if (item.size > -1) {
                iv_title.setVisibility(View.VISIBLE);
//PREVIEW
                String path = ThumbnailCache.getInstance().buildPath(item.docid, item.doctype, item.display, item.otag);
                Glide.with(activityContext)
                        .load(path)
                        .placeholder(SdcardFileUtil.getFileDrawable(item.docname, false))
                        .into(iv_title);
            }
            tv_attribute_loaction.setText(location);

            if (!item.isTrueFolder || "root".equals(item.mParentPath)) {
                loadDirSizes(selected);
            } else {
                loadItemAttributes(item);
            }
        } else {
            // With several items there is no single thumbnail, and the location row is set to ---
            // when the totals are rendered.
            iv_title.setVisibility(View.GONE);
            loadDirSizes(selected);
        }
    }

    /**
     * Starts three requests at once, each filling its own rows: attributes (creator, create time,
     * tags), metadata (editor, edit time, site), and then either lock info for a file or the
     * totals for a folder. Only the attributes and folder-total callbacks close the loading
     * dialog, so for a file the dialog can close while metadata or lock info is still pending.
     */
    private void loadItemAttributes(ANObjectItem item) {
        setLoading(true);
        RequestBaseBean files = null;
        // A size of exactly -1 selects the folder attribute request; every other size selects the
        // file one.
        if (item.size == -1) {
            files = new DirAttributeBean(item.docid);
        } else {
            files = new FileAttributeBean(item.docid);
        }
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().
                postObject(files, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject jsonObject = new JSONObject(resource.data);
                                // tags is optional; when it is absent, no labels are added.
                                JSONArray taglist = jsonObject.optJSONArray("tags");
                                ArrayList<String> tags = new ArrayList<>();
                                if (taglist != null) {
                                    for (int i = 0; i < taglist.length(); i++) {
                                        String tag = taglist.getString(i);
                                        tags.add(tag);
                                    }
                                }
                                long ctime = jsonObject.optLong("create_time");
                                String creator = jsonObject.optString("creator");
                                jsonObject.optInt("csflevel");

                                tv_attribute_creator.setText(creator);
                                // create_time is divided by 1000 before it becomes the Date's
                                // millisecond value. For example, 1,500,000,000,000,000 becomes
                                // 1,500,000,000,000 ms.
                                tv_attribute_createtime.setText(TimeUtil.getStandardTime(new Date(ctime / 1000)));

                                // 添加标签
                                TextView tv_tag = null;
                                // One ASTextView per tag, with pixel margins (left 20, top 10,
                                // right 10, bottom 20). Each label is registered with this
                                // activity's onClick, so tapping it searches by the label's text.
                                for (String tag : tags) {
                                    tv_tag = new ASTextView(activityContext);
                                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                                    params.setMargins(20, 10, 10, 20);
                                    tv_tag.setLayoutParams(params);
                                    tv_tag.setGravity(Gravity.CENTER);
                                    tv_tag.setTextColor(ValuesUtil.getColor(R.color.BLUE_0076D1));
                                    tv_tag.setBackgroundResource(R.drawable.shape_corner_gray_board);
                                    tv_tag.setText(tag);
                                    fl_labels.addView(tv_tag);
                                    tv_tag.setOnClickListener(AttributeActivity.this);
                                }
                                setLoading(false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                setLoading(false);
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            setLoading(false);
                        }
                    }
                });

        // Runs alongside the attribute request. A failed request or parse error leaves the editor,
        // edit time and site rows as they were.
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().
                postObject(new MetaDataBean(item.docid), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                // FileInfo parses the raw response body; modified is divided by
                                // 1000 in the same way as create_time.
                                FileInfo fileInfo = new FileInfo(resource.data);

                                tv_attribute_editor.setText(fileInfo.editor);
                                tv_attribute_edittime.setText(TimeUtil.getStandardTime(new Date(fileInfo.modified / 1000)));
                                tv_attribute_site.setText(fileInfo.site);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // A file shows its own name and size from the selection item straight away; a folder waits
        // for the server totals.
        if (item.size > -1) {
            tv_title.setText(item.docname);
            tv_attribute_size.setText(SdcardFileUtil.FormetFileSize(item.size));

            // Lock info is fetched from the getEacp port, while every other request here uses
            // getEfast.
            HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().
                    postObject(new FileLockInfoBean(item.docid), new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> resource) {
                            if (resource.status == Resource.Status.SUCCESS) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resource.data);
                                    boolean islocked = jsonObject.optBoolean("islocked");
                                    String lockername = jsonObject.optString("lockername");
                                    // Only a locked file shows the locker's name, in the app
                                    // colour. Unlocked files, malformed replies and failed
                                    // requests all show ---.
                                    if (islocked) {
                                        tv_attribute_locker.setTextColor(ValuesUtil.getColor(R.color.app_color));
                                        tv_attribute_locker.setText(lockername);
                                    } else {
                                        tv_attribute_locker.setText("---");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    tv_attribute_locker.setText("---");
                                }
                            } else if (resource.status == Resource.Status.ERROR) {
                                tv_attribute_locker.setText("---");
                            }
                        }
                    });
        } else {
            // The dashes are set right after the metadata request starts, so a later successful
            // metadata response replaces the editor, edit time and site dashes.
            tv_attribute_locker.setText("---");
            tv_attribute_site.setText("---");
            tv_attribute_editor.setText("---");
            tv_attribute_edittime.setText("---");
            // Sets the title counts from this single response, whereas loadDirSizes adds them up
            // across items.
            HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().
                    postObject(new DirSizeBean(item.docid), new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> resource) {
                            if (resource.status == Resource.Status.SUCCESS) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resource.data);
                                    long dirnum = jsonObject.optLong("dirnum");
                                    long filenum = jsonObject.optLong("filenum");
                                    long size = jsonObject.getLong("totalsize");

                                    tv_title.setText(String.format(ValuesUtil.getString(R.string.attribute_title), filenum, dirnum));
                                    tv_attribute_size.setText(SdcardFileUtil.FormetFileSize(size));
                                    setLoading(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (resource.status == Resource.Status.ERROR) {
                                setLoading(false);
                            }
                        }
                    });
        }
    }
}
