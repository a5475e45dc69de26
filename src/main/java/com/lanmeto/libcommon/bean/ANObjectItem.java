/*
 * Serializable, cloneable model of a document or folder entry in a file list. It carries server
 * fields such as docid, size, modification times and the permission bitmask attr, plus client
 * state for selection, download and locking. Identity is docid alone, through equals and hashCode.
 * attr is unpacked into attrList bit by bit by setAttrState, which getAutorite calls before every
 * check. Helpers format dates and sizes, build thumbnail URLs and write the entry's icon as a PNG
 * file for sharing.
 */
package com.lanmeto.libcommon.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ANObjectItem implements Cloneable, Serializable {
    /**
     * Fixed so that serialized instances still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = -993601868521223394L;

    public static final int ONLY_READ = 0;
    public static final int LOCKING = 1;

    /**
     * Watermark modes are kept as strings, and waterMarkType starts at WATERMARK_NO.
     */
    public static final String WATERMARK_NO = "0";
    public static final String WATERMARK_PREVIEW = "1";
    public static final String WATERMARK_DOWNLOAD = "2";
    public static final String WATERMARK_PREVIEW_DOWNLOAD = "3";

    /**
     * Paired codes: each ALLOW value is even, and the matching REFUSE value is the next odd
     * number.
     */
    public static final int DISPLAY_ALLOW = 2;     // 用来控制文件和文件夹的显示
    public static final int DISPLAY_REFUSE = 3;
    public static final int PREVIEW_ALLOW = 4;      // 预览
    public static final int PREVIEW_REFUSE = 5;
    public static final int DOWNLOAD_ALLOW = 6;    //  下载
    public static final int DOWNLOAD_REFUSE = 7;
    public static final int CREATE_ALLOW = 8;        // 新建
    public static final int CREATE_REFUSE = 9;
    public static final int MODIFIED_ALLOW = 10;
    public static final int MODIFIED_REFUSE = 11;
    public static final int DELETE_ALLOW = 12;            // 删除
    public static final int DELETE_REFUSE = 13;


    /**
     * 文档类型
     */
    public static final String DOCTYPE_USERDOC = "userdoc";           //个人文档
    public static final String DOCTYPE_GROUPDOC = "groupdoc";         //群组文档

    public static final String DOCTYPE_ARCHIVEDOC = "archivedoc";     //归档文档
    public static final String DOCTYPE_SHAREDOC = "sharedoc";         //共享文档
    public static final String DOCTYPE_CUSTOMDOC = "customdoc";       //自定义文档


    /**
     * 显示用的
     */
    public static final int VIEW_DOCTYPE_DELTA = 18;                   //最新改动
    public static final int VIEW_DOCTYPE_USERDOC = 10;                 //个人文档
    public static final int VIEW_DOCTYPE_USERGROUPDOC = 20;            //群组文档
    public static final int VIEW_DOCTYPE_CUSTOMDOC = 30;               //自定义文档
    public static final int VIEW_DOCTYPE_SHAREDOC = 11;                //共享文档
    public static final int VIEW_DOCTYPE_SHAREGROUPDOC = 21;           //共享群组文档
    public static final int VIEW_DOCTYPE_ARCHIVEDOC = 40;              //归档文档


    /**
     * ROOT_PARENTPATH:文件夹路径显示到页面，用parentpath判断的根目录，所以根目录下数据的parentpath赋值“root”
     */
    public static final String ROOT_PARENTPATH = "root";



    public int type = 0;
    public String docid;
    public String doctype;
    public String typeName;
    public String typename;
    public String docpath;
    public String docname;
    public String display;
    public String waterMarkType = WATERMARK_NO;
    public String otag;
    public long size;
    /**
     * Bit n of this value becomes attrList.get(n) after setAttrState.
     */
    public int attr;  //权限值
    public long modified;  //修改时间
    /**
     * Read by _formatDate as microseconds, unlike mDownloadDate, which is read as milliseconds.
     */
    public Long mModified;
    public int displayorder;//顺序：如果2个以上共享文档，显示他们的优先级

    public int view_doctype;
    public String view_doctypename;
    public String view_name;
    public int view_type;
    public Long client_mtime;
    public Long mDownloadDate;

    public boolean isTrueFolder = true; //是否是真实的目录，非过滤目录

    public boolean mIsDirectory = false;
    public String mParentPath;  //用来本地浏览文件
    public String mParentDocId; //保存数据用的
    public String path;
    public boolean collected;
    public String mGroupKey;  //分组用的Key。例如创建者
    public boolean isCache;  //是否文件已经缓存

    public boolean isDownLoading = false;
    public boolean isShowOperation = false;
    public boolean isChooseState = false;
    public boolean ischooseDirectoryState = false;
    /**
     * Derived from attr and rebuilt by each setAttrState call, so direct edits are lost on the
     * next getAutorite.
     */
    public ArrayList<Integer> attrList = new ArrayList<>();
    /**
     * clone gives the copy a new empty list instead of sharing this one.
     */
    public List<ANObjectItem> mChildList = new ArrayList<>();
    public String originalPath;

    public boolean viewShowStyle;   //新建组群-选择成员-，true：联系人页面；false：组群列表
    public boolean checked;     //新建组群-选择成员-勾选状态
    public boolean checkedHasReplied;     //新建组群-选择成员-已回复的 勾选状态
    public boolean islocked = false;  //是否加锁
    public String lockerid = "";  //加锁的人的id
    /**
     * 给密级用的;重命名，删除无锁权限，其余功能：无法操作.密级默认false
     */
    public boolean greenChannel = false;

    /***
     * 得到文件的具体时间和大小描述  "时间 大小"
     */
    public String formatInfo() {
        // A null date or size becomes a single space, so both parts are always present; with
        // mModified null, the result starts with a space, then the separating space, then the size
        // text.
        String date = _formatDate();
        String size = SdcardFileUtil.FormetFileSize(getSize());
        return String.format("%s %s", date == null ? " " : date, size == null ? " " : size);
    }

    public String getSizeInfo() {
        return SdcardFileUtil.FormetFileSize(getSize());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }



    public Long getmModified() {
        return mModified;
    }

    public void setmModified(Long mModified) {
        this.mModified = mModified;
    }



    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @NonNull
    @Override
    public String toString() {
        // Child entries are printed through their own toString, so a deep tree gives a long
        // string; viewShowStyle, checked, checkedHasReplied and greenChannel are not included.
        return "ANObjectItem{" +
                "type=" + type +
                ", docid='" + docid + '\'' +
                ", doctype='" + doctype + '\'' +
                ", typeName='" + typeName + '\'' +
                ", typename='" + typename + '\'' +
                ", docpath='" + docpath + '\'' +
                ", docname='" + docname + '\'' +
                ", display='" + display + '\'' +
                ", waterMarkType='" + waterMarkType + '\'' +
                ", otag='" + otag + '\'' +
                ", size=" + size +
                ", attr=" + attr +
                ", modified=" + modified +
                ", mModified=" + mModified +
                ", displayorder=" + displayorder +
                ", view_doctype=" + view_doctype +
                ", view_doctypename='" + view_doctypename + '\'' +
                ", view_name='" + view_name + '\'' +
                ", view_type=" + view_type +
                ", client_mtime=" + client_mtime +
                ", mDownloadDate=" + mDownloadDate +
                ", isTrueFolder=" + isTrueFolder +
                ", mIsDirectory=" + mIsDirectory +
                ", mParentPath='" + mParentPath + '\'' +
                ", mParentDocId='" + mParentDocId + '\'' +
                ", path='" + path + '\'' +
                ", collected=" + collected +
                ", mGroupKey='" + mGroupKey + '\'' +
                ", isCache=" + isCache +
                ", isDownLoading=" + isDownLoading +
                ", isShowOperation=" + isShowOperation +
                ", isChooseState=" + isChooseState +
                ", ischooseDirectoryState=" + ischooseDirectoryState +
                ", attrList=" + attrList +
                ", mChildList=" + mChildList +
                ", originalPath='" + originalPath + '\'' +
                ", islocked=" + islocked +
                ", lockerid='" + lockerid + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their docid strings match, whatever their other fields. docid
        // must be non-null on this item, or the call throws NullPointerException.
        if (o instanceof ANObjectItem) {
            ANObjectItem item = (ANObjectItem) o;
            return this.docid.equals(item.docid);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Built from docid only, matching equals, so docid must be set before the item goes into a
        // hash set or map and must not change while it is there.
        return this.docid.hashCode();
    }

    // 初始化文件ParentPath
    public void setmParentPath(String path) {
        this.mParentPath = path;
    }

    public String getmParentPath() {
        return mParentPath;
    }

    /**
     * @param context
     * @return 返回图片文件路径字符串
     */
    public String getDrawablePath(Context context) {
        // The icon resource chosen by getDrawable is decoded and laid on a white background, so
        // transparent areas come out white in the PNG.
        Bitmap bmp = drawableBitmapOnWhiteBg(BitmapFactory
                .decodeResource(context.getResources(), getDrawable()));
        // The path is built from docname and mIsDirectory alone, so items with the same name and
        // kind map to one file.
        String filePath = SdcardFileUtil.getFileDrawablePath(docname, this.mIsDirectory);
        SdcardFileUtil sdUtil = new SdcardFileUtil();
        // Makes the shareimg folder through SdcardFileUtil before any write.
        sdUtil.creatSDDir("shareimg");
        File file = new File(filePath);
        // An existing file is reused as is, without being rewritten.
        if (file.exists()) {
            return filePath;
        }
        // Write errors are not reported; a partly written file is removed, and the path is
        // returned whether or not the file was written.
        FileOutputStream os = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The image is encoded in memory first, so the file is opened only once the full PNG
            // bytes exist.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] buffers = bao.toByteArray();
            os = new FileOutputStream(file);
            os.write(buffers);
            os.flush();
            os.close();
        } catch (Exception e) {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
            file.delete();
        }
        return filePath;
    }

    /**
     * Returns a drawable resource id that SdcardFileUtil picks from docname and the directory
     * flag; getDrawablePath decodes this id.
     */
    public int getDrawable() {
        return SdcardFileUtil.getFileDrawable(docname, this.mIsDirectory);
    }

    /**
     * 带默认白色背景的BitMap图像
     *
     * @param bitmap 位图
     * @return 带有默认白色背景的位图结果
     */
    private static Bitmap drawableBitmapOnWhiteBg(Bitmap bitmap) {
        // The new bitmap has the source's size and uses ARGB_8888. It is filled white and the
        // source is drawn at (0, 0), so the source's transparent pixels show the white fill.
        Bitmap adaptiveBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(adaptiveBitmap);
        canvas.drawColor(ValuesUtil.getColor(android.R.color.white));
        final Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return adaptiveBitmap;
    }

    // 水印文件名称
    public String getWaterMarkName() {
        return SdcardFileUtil.getWaterMarkName(docname);
    }

    @SuppressLint("SimpleDateFormat")
    private String _formatDate() {
        if (mModified == null) {
            return null;
        }
        // The value is divided by 1000 before Date, which takes milliseconds, so mModified is
        // treated as microseconds: 1,600,000,000,000,000 becomes 1,600,000,000,000 ms.
        long time = mModified / 1000;
        // A new formatter is made on each call and uses the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(time));
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Long mDownloadDate) {
        if (mDownloadDate == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Unlike _formatDate, the value is used directly as milliseconds.
        return formatter.format(new Date(mDownloadDate));
    }

    /**
     * Null when mModified is null.
     */
    public String getDate() {
        return _formatDate();
    }

    /**
     * Null when mDownloadDate is null.
     */
    public String getDownloadDate() {
        return formatDate(mDownloadDate);
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }


    public ArrayList<Integer> getAttrList() {
        return attrList;
    }

    /**
     * getAutorite clears and refills this same list from attr, so a list passed in here is
     * overwritten on the next check.
     */
    public void setAttrList(ArrayList<Integer> attrList) {
        this.attrList = attrList;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    /**
     * type is a bit index into attr, not one of the ALLOW or REFUSE codes. The method rebuilds
     * attrList and then tests that bit. With attr = 13 (binary 1101), type 2 gives true, type 1
     * gives false, and type 4 gives false because the list has only four entries.
     */
    public boolean getAutorite(int type) {
        setAttrState();
        return attrList.size() > 0 && attrList.size() > type
                && attrList.get(type) == 1;
    }

    // 将attr按二进制位从低到高拆分到attrList
    public void setAttrState() {
        attrList.clear();
        int a = attr;
        do {
            attrList.add(a % 2 == 1 ? 1 : 0);
            a /= 2;
        } while (a > 0);
    }

    /**
     * 返回文件的imgUrl
     */
    public String getImageUrl(String ip, String tokenid, String userid, int width, int height, int quality, boolean isUseSSL) {
        // Values go into the query string as given, without URL encoding, so ip may carry a
        // host:port. isUseSSL only chooses https over http.
        String imgUrl =
                (isUseSSL ? "https" : "http")
                        + "://" + ip + "/api/efshttp/file?method=thumbnail&docid="
                        + docid + "&width=" + width + "&height="
                        + height + "&quality=" + quality + "&tokenid="
                        + tokenid + "&userid=" + userid;
        return imgUrl;
    }

    public String getVideoImageUrl(String ip, String tokenid, String userid, boolean isUseSSL) {
        // Follows getImageUrl but uses the playthumbnail method. rev is always sent with an empty
        // value, and no size or quality parameters are sent.
        String imgUrl =
                (isUseSSL ? "https" : "http")
                        + "://" + ip + "/api/efshttp/file?method=playthumbnail&docid="
                        + docid + "&rev=" + "&tokenid="
                        + tokenid + "&userid=" + userid;
        return imgUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getOtag() {
        return otag;
    }

    public void setOtag(String otag) {
        this.otag = otag;
    }

    public boolean isShowOperation() {
        return isShowOperation;
    }

    public void setShowOperation(boolean isShowOperation) {
        this.isShowOperation = isShowOperation;
    }

    public boolean ismIsDirectory() {
        return mIsDirectory;
    }

    public void setmIsDirectory(boolean isDirectory) {
        this.mIsDirectory = isDirectory;
    }

    public int getAttr() {
        return attr;
    }

    public void setAttr(int value) {
        this.attr = value;
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setDownLoading(boolean downLoading) {
        isDownLoading = downLoading;
    }

    public boolean getViewShowStyle() {
        return viewShowStyle;
    }

    public void setViewShowStyle(boolean viewShowStyle) {
        this.viewShowStyle = viewShowStyle;
    }

    public String getmGroupKey() {
        return mGroupKey;
    }

    public void setmGroupKey(String mGroupKey) {
        this.mGroupKey = mGroupKey;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cahe) {
        this.isCache = cahe;
    }

    public List<ANObjectItem> getmChildList() {
        return mChildList;
    }

    public void setmChildList(List<ANObjectItem> mChildList) {
        this.mChildList = mChildList;
    }


    @Override
    public ANObjectItem clone() {
        // Shallow copy from Object.clone: strings, boxed values and attrList stay shared with the
        // original, while mChildList is replaced by a new empty list, so the copy starts with no
        // children. The class implements Cloneable, so super.clone is expected to succeed; if it
        // threw, null would be returned.
        ANObjectItem o = null;
        try {
            o = (ANObjectItem) super.clone();
            o.mChildList = new ArrayList<ANObjectItem>();

        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
