/*
 * Models one entry of a document list, a file or a folder, as mutable public fields plus
 * accessors. Permission bits arrive packed in attr; setAttrState unpacks them into attrList, and
 * getAutorite rebuilds that list on each call before testing one bit. Display helpers turn
 * mModified and size into text through SimpleDateFormat and FileCacheManager, build thumbnail and
 * video-preview URLs from docid, and render the file-type icon to a PNG whose path is returned.
 * clone copies every field but gives the copy an empty child list.
 */
package com.lanmeto.libcommon.zfive.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Five_ANObjectItem implements Cloneable, Serializable
{
    public String display;

    public static final String DOCTYPE_USERDOC = "userdoc";
    public static final String DOCTYPE_GROUPDOC = "groupdoc";
    public static final String DOCTYPE_SHAREDOC = "sharedoc";
    public static final String DOCTYPE_CUSTOMDOC = "customdoc";

    public static final int ONLY_READ = 0;
    public static final int LOCKING = 1;
    public static final int DISPLAY_ALLOW = 2;
    public static final int DISPLAY_REFUSE = 3;
    public static final int PREVIEW_ALLOW = 4;
    public static final int PREVIEW_REFUSE = 5;
    public static final int DOWNLOAD_ALLOW = 6;
    public static final int DOWNLOAD_REFUSE = 7;
    public static final int CREATE_ALLOW = 8;
    public static final int CREATE_REFUSE = 9;
    public static final int MODIFIED_ALLOW = 10;
    public static final int MODIFIED_REFUSE = 11;
    public static final int DELETE_ALLOW = 12;
    public static final int DELETE_REFUSE = 13;

    public static final int VIEW_DOCTYPE_USERDOC = 10;
    public static final int VIEW_DOCTYPE_SHAREDOC = 11;
    public static final int VIEW_DOCTYPE_DELTA = 18;
    public static final int VIEW_DOCTYPE_USERGROUPDOC = 20;
    public static final int VIEW_DOCTYPE_SHAREGROUPDOC = 21;
    public static final int VIEW_DOCTYPE_CUSTOMDOC = 30;

    public String docid;
    public String doctype;
    public String docname;
    public long size;
    public long modified;
    public int type = 0;
    public String otag;
    public String originalPath;
    public int view_type;
    public int view_doctype;
    public int attr;
    public String view_doctypename;
    public String view_name;
    public boolean isChooseState;
    public String typeName;
    public String typename;
    public String waterMarkType = "0";
    /**
     * Holds one 0 or 1 per bit of attr, lowest bit first, once setAttrState has run; getAutorite
     * swaps in a new list, so a list passed to setAttrList is dropped at the next permission
     * check.
     */
    public ArrayList<Integer> attrList = new ArrayList<Integer>();


    private static final long serialVersionUID = -993601868521223394L;
    public boolean isCache;
    public boolean isTrueFolder = true;

    //    for folder
    public boolean mIsDirectory = false;
    public String mGroupKey;
    /**
     * Boxed Longs: when mDownloadDate or mModified is null, getDownloadDate or getDate returns
     * null instead of a formatted string.
     */
    public Long mDownloadDate;
    public Long mModified;
    public String mParentDocId;
    public String mParentPath;
    public Long client_mtime;
    /**
     * Each instance starts with its own empty list; clone gives the copy a new empty list rather
     * than sharing this one.
     */
    public List<Five_ANObjectItem> mChildList = new ArrayList<Five_ANObjectItem>();
    public boolean isDownLoading = false;
    public boolean isShowOperation = false;
    public boolean ischooseDirectoryState = false;
    /**
     * Formats mModified as "yyyy-MM-dd HH:mm:ss" in the device's default time zone, or returns
     * null when mModified is null.
     */
    @SuppressLint("SimpleDateFormat")
    private String _formatDate() {
        if (mModified==null)
            return null;
        long pmod = mModified.longValue();
        // Date takes milliseconds, so dividing by 1000 first reads mModified as microseconds:
        // 1600000000000000 becomes 1600000000000 ms.
        pmod /= 1000;
        Date date= new Date(pmod);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public String getOtag() {
        return otag;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public void setAttrList(ArrayList<Integer> attrList) {
        this.attrList = attrList;
    }

    public int getAttr() {
        return attr;
    }

    public ArrayList<Integer> getAttrList() {
        return attrList;
    }

    /**
     * Appends the bits of attr, lowest first, to attrList as 1 (set) or 0 (not set).
     */
    public void setAttrState() {
        // Works on a local copy so the field attr itself is left intact.
        int attr = this.attr;
        // A do-while, so attr 0 still appends one 0. Example: attr 6 (binary 110) appends 0, 1, 1.
        // The list is not cleared first, so a second call appends the bits again after the first
        // set.
        do {
            // For a negative attr the remainder is 0 or -1, never 1, so 0 is appended, and halving
            // a negative value gives at most 0, which ends the loop: any negative attr yields a
            // single 0.
            attrList.add((attr % 2 == 1 ? 1 : 0));
            attr = attr / 2;
        } while (attr > 0);

        return;
    }

    public String getDate() {
        return _formatDate();
    }
    /**
     * Unlike _formatDate, treats the value as milliseconds with no division.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(Long value) {
        if (value==null)
            return null;
        Date date= new Date(value);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
    public String getDownloadDate() {
        return formatDate(mDownloadDate);
    }

    /**
     * Joins the formatted date and the decimal size with one space; either part that is null
     * becomes a single space.
     */
    public String formatInfo() {
        String date = _formatDate();
        String sz = FileCacheManager.formatFileSizeDecimal(getSize());
        return String.format("%s %s",
                date == null ? " " : date,
                sz == null ? " " : sz);
    }

    public String getSizeInfo() {
        return FileCacheManager.formatFileSizeDecimal(getSize());
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns whether bit number type of attr is set, counting from 0 at the lowest bit. Example:
     * attr 5 gives list 1, 0, 1, so type 0 and 2 are true, type 1 is false, and type 3 or more is
     * past the list and false.
     */
    public boolean getAutorite(int type){
        // Replacing the list first keeps setAttrState from appending to bits left by an earlier
        // call.
        attrList = new ArrayList<Integer>();
        setAttrState();
        if(attrList.size() > 0 && attrList.size() > type){
            return (attrList.get(type) == 1) ? true : false;
        }else{
            return false;
        }
    }

    public boolean ismIsDirectory() {
        return mIsDirectory;
    }
    public void setmIsDirectory(boolean misdir) {
        mIsDirectory = misdir;
    }

    public List<Five_ANObjectItem> getmChildList() {
        return mChildList;
    }
    public void setmChildList(List<Five_ANObjectItem> mChildList) {
        this.mChildList = mChildList;
    }

    public void setmGroupKey(String string) {
        mGroupKey = string;
    }
    public String getmGroupKey() {
        return mGroupKey;
    }

    public void setmModified(Long value) {
        mModified = value;
    }
    public Long getmModified() {
        return mModified;
    }

    public void setmParentPath(String s) {
        mParentPath = s;
    }
    public String getmParentPath() {
        return mParentPath;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * @return the isDownLoading
     */
    public boolean isDownLoading() {
        return isDownLoading;
    }

    /**
     * @param isDownLoading the isDownLoading to set
     */
    public void setDownLoading(boolean isDownLoading) {
        this.isDownLoading = isDownLoading;
    }

    /**
     * @return the isShowOperation
     */
    public boolean isShowOperation() {
        return isShowOperation;
    }

    /**
     * @param isShowOperation the isShowOperation to set
     */
    public void setShowOperation(boolean isShowOperation) {
        this.isShowOperation = isShowOperation;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    public void setOtag(String otag) {
        this.otag = otag;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public int getDrawable() {
        return FileCacheManager.getFileIconResId(docname,mIsDirectory);
    }

    /**
     * Builds the thumbnail request URL for this docid, with isHttps choosing the scheme; width,
     * height and quality go in as decimal integers, e.g. 200, 150, 80 give
     * "&width=200&height=150&quality=80".
     */
    public String getImageUrl(String hostname, String tokenid, String userid, int width, int height, int quality, boolean isHttps) {
        String method = "thumbnail";
        String format = isHttps ? "https://%s/api/efshttp/file?method=%s&docid=%s&width=%d&height=%d&quality=%d&tokenid=%s&userid=%s" :
                "http://%s/api/efshttp/file?method=%s&docid=%s&width=%d&height=%d&quality=%d&tokenid=%s&userid=%s";
        // A fixed Locale keeps %d from taking the device locale's digits.
        String url = String.format(Locale.CHINA, format, hostname, method, docid,
                width, height, quality, tokenid, userid);
        return url;
    }

    public boolean isCache(){
        return this.isCache;
    }

    public void setCache(boolean isCache){
        this.isCache = isCache;
    }

    /**
     * Returns a file path for this item's type icon drawn on white, the icon chosen only by
     * docname and mIsDirectory. The PNG is written only when no file exists at that path, so the
     * first call for an icon creates it and later calls reuse it.
     */
    public String getDrawablePath(Context c) {
        Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), getDrawable());
        Bitmap bmp = drawableBitmapOnWhiteBg(c, bitmap);
        String path = FileCacheManager.getFileIconPath(docname,mIsDirectory);
        FileCacheManager cache = new FileCacheManager(c);
        cache.ensureCacheDir("shareimg");
        File f = new File(path);
        if (f.exists())
            return path;
        // Any failure while compressing or writing is swallowed by the catch below, and the path
        // is still returned whether or not the file now exists.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            FileOutputStream _AppStream = new FileOutputStream(f);
            try {
                _AppStream.write(baos.toByteArray());
                _AppStream.flush();
            } finally {
                _AppStream.close();
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, filled white and then overdrawn with the
     * source at the origin, so transparent pixels come out white; the source bitmap is not
     * modified.
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context ctx, Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(ctx.getResources().getColor(android.R.color.white));
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return newBitmap;
    }

    public String getVideoImageUrl(String hostname, String tokenid, String userid, boolean isHttps) {
        String method = "playthumbnail";
        // rev is sent empty and there are no size or quality parameters, unlike getImageUrl.
        String format = isHttps ? "https://%s/api/efshttp/file?method=%s&docid=%s&rev=&tokenid=%s&userid=%s" :
                "http://%s/api/efshttp/file?method=%s&docid=%s&rev=&tokenid=%s&userid=%s";
        String url = String.format(Locale.CHINA, format, hostname, method, docid,
                tokenid, userid);
        return url;
    }

    /**
     * Derived only from docname through FileCacheManager.toPdfFileName.
     */
    public String getWaterMarkName() {
        return FileCacheManager.toPdfFileName(docname);
    }

    @Override
    public String toString() {
        return "Five_ANObjectItem [docid=" + docid + ", doctype=" + doctype + ", docname=" + docname + ", size=" + size
                + "]";
    }

    /**
     * Object.clone makes a field-by-field copy, so strings, boxed values and attrList are shared
     * with the original; only mChildList is replaced by a new empty list, so children are not
     * copied.
     */
    @Override
    public Five_ANObjectItem clone() {
        Five_ANObjectItem item = null;
        try {
            item = (Five_ANObjectItem) super.clone();
            item.mChildList = new ArrayList<Five_ANObjectItem>();
        } catch (CloneNotSupportedException e) {
        }
        return item;
    }

}
