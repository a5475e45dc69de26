/*
 * Orders document items and local file entries for display. sortByName is the main path. It splits
 * items into one named folder, display-order folders, other folders and files, sorts each group,
 * and joins the groups into a new list. Groups are sorted either by name through sortByChinese or
 * newest-first by mModified. sortByChinese splits names by whether the trimmed name starts with a
 * character CommonUtils.isChinese accepts, sorting the other group with US collation and the
 * Chinese group with China collation. sortByDisplayOrder, sortByNumber and sortByTitle sort the
 * caller's list in place and return that same list object.
 */
package com.lanmeto.libcommon.utils;

import android.text.TextUtils;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.placefile.PlaceFileInfo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortUtils {
    /**
     * Compares trimmed docname values with a US-locale collator. sortByChinese applies it only
     * after dropping null and empty names, so trim never sees a null there.
     */
    private static Comparator comparator = new Comparator<ANObjectItem>() {
        @Override
        public int compare(ANObjectItem o1, ANObjectItem o2) {
            return Collator.getInstance(Locale.US).compare(o1.docname.trim(), o2.docname.trim());
        }
    };

    /**
     * The same comparison under a China-locale collator, applied by sortByChinese to the group
     * whose names start with a Chinese character.
     */
    private static Comparator ChineseComparator = new Comparator<ANObjectItem>() {
        @Override
        public int compare(ANObjectItem o1, ANObjectItem o2) {
            return Collator.getInstance(Locale.CHINA).compare(o1.docname.trim(), o2.docname.trim());
        }
    };

    /**
     * Newest first: the item with the larger mModified gets a negative result. For mModified 200
     * and 100, compare(200-item, 100-item) reaches the last branch and returns -1, so the 200 item
     * sorts ahead. sortByName uses it when sortType is not "name".
     */
    private static Comparator comparatorTime = new Comparator<ANObjectItem>() {
        @Override
        public int compare(ANObjectItem o1, ANObjectItem o2) {
            try {
                if (o1.mModified < o2.mModified) {
                    return 1;
                } else if (o1.mModified == o2.mModified) {
                    return 0;
                } else {
                    return -1;
                }
            } catch (Exception ex) {
                return 0;
            }
        }
    };

    /**
     * Ascending by view_doctype, with ties broken by view_doctypename under the default-locale
     * collator. Within one type, an empty type name sorts before a non-empty one, and two empty
     * names compare equal.
     */
    private static Comparator comparatorNumber = new Comparator<ANObjectItem>() {
        @Override
        public int compare(ANObjectItem o1, ANObjectItem o2) {
            Collator collator = Collator.getInstance();
            //类型名称都不为空时，先比较类型，再比较类型名称
            if (o1.view_doctype != o2.view_doctype || (!TextUtils.isEmpty(o1.view_doctypename) && !TextUtils.isEmpty(o2.view_doctypename))) {
                // Different types are subtracted, giving ascending order: types 3 and 1 give 2, so
                // the type-1 item comes first. Equal types reach the else branch only when both
                // names are non-empty.
                if (o1.view_doctype != o2.view_doctype) {
                    //类型不同时，按照类型排序
                    return o1.view_doctype - o2.view_doctype;
                } else {
                    //类型相同时，按照类型名称排序
                    return collator.getCollationKey(o1.view_doctypename).compareTo(collator.getCollationKey(o2.view_doctypename));
                }
            }
            // Reached only when the types match and at least one name is empty. An empty o1 name
            // against "Docs" returns -1. A non-empty o1 name here means o2's name is empty, so the
            // result is 1.
            return TextUtils.isEmpty(o1.view_doctypename) ? (TextUtils.isEmpty(o2.view_doctypename) ? 0 : -1) : 1;
        }
    };

    /**
     * 按名称排序：名称以汉字开头的排在后面，其余排在前面，各自按名称排序；名称为空的项不返回
     */
    private static ArrayList<ANObjectItem> sortByChinese(ArrayList<ANObjectItem> anObjectItems) {
        ArrayList<ANObjectItem> sortedAnObjectItems = new ArrayList<>();
        ArrayList<ANObjectItem> chineseAnObjectItems = new ArrayList<>();
        ArrayList<ANObjectItem> otherAnObjectItems = new ArrayList<>();

        // Skipping empty names also keeps null names away from the trim calls in both comparators.
        for (ANObjectItem anObjectItem : anObjectItems) {
            if (!TextUtils.isEmpty(anObjectItem.docname)) {
                // A whitespace-only name has no first character after trimming, so a space is
                // tested instead and the item lands in whichever group CommonUtils.isChinese picks
                // for a space.
                char c = anObjectItem.docname.trim().isEmpty() ? ' ' : anObjectItem.docname.trim().charAt(0);
                if (CommonUtils.isChinese(c)) {
                    //汉字
                    chineseAnObjectItems.add(anObjectItem);
                } else {
                    //非汉字
                    otherAnObjectItems.add(anObjectItem);
                }
            }
        }

        // The non-Chinese group is appended first, so all of its items precede the Chinese group
        // in the result.
        if (!CommonUtils.isNullOrEmpty(otherAnObjectItems)) {
            Collections.sort(otherAnObjectItems, comparator);
            sortedAnObjectItems.addAll(otherAnObjectItems);
        }
        if (!CommonUtils.isNullOrEmpty(chineseAnObjectItems)) {
            Collections.sort(chineseAnObjectItems, ChineseComparator);
            sortedAnObjectItems.addAll(chineseAnObjectItems);
        }
        return sortedAnObjectItems;
    }

    static private Comparator comparatorDisplayOrder = new Comparator<ANObjectItem>() {
        @Override
        public int compare(ANObjectItem o1, ANObjectItem o2) {
            // Ascending displayorder: values 2 and 5 give -3, so the order-2 item comes first.
            return o1.displayorder - o2.displayorder;
        }
    };

    /**
     * Sorts the given list in place and returns the same list object.
     */
    public static ArrayList<ANObjectItem> sortByDisplayOrder(ArrayList<ANObjectItem> items) {
        Collections.sort(items, comparatorDisplayOrder);
        return items;
    }

    /**
     * 同一层级分组排序：
     * 1、同一层级关系的文件夹在上，文件在下
     * 2、同类型按照名称排序，如果是名称排序，按照汉字在后的规则排序
     */
    public static ArrayList<ANObjectItem> sortByName(ArrayList<ANObjectItem> anObjectItems, String sortType, boolean isMyAlbumExist) {
        ArrayList<ANObjectItem> anObjectItemsSort = new ArrayList<>();

        ArrayList<ANObjectItem> rootFolder = new ArrayList<>();
        ArrayList<ANObjectItem> rootFile = new ArrayList<>();
        ArrayList<ANObjectItem> displayFolder = new ArrayList<>();
        // Holds the matching folder once one is found. This empty default item is never added,
        // because adding it depends on isContainMyAlbum.
        ANObjectItem myAlbumFolder = new ANObjectItem();

        boolean isContainMyAlbum = false;
        boolean isContainDisplayOrder = false;

        for (ANObjectItem anObjectItem : anObjectItems) {
            if (anObjectItem.mIsDirectory) {
                // Applies only when isMyAlbumExist is true, and the match is exact and
                // case-sensitive. If several folders match, each replaces the previous one, so
                // only the last is placed in the result.
                if (isMyAlbumExist && "\u6211\u7684\u76f8\u518c".equals(anObjectItem.docname)) {
                    myAlbumFolder = anObjectItem;
                    isContainMyAlbum = true;
                } else if (anObjectItem.displayorder > 0 && anObjectItem.mParentPath.equals("root")) {
                    displayFolder.add(anObjectItem);
                    isContainDisplayOrder = true;
                } else {
                    rootFolder.add(anObjectItem);
                }
            } else {
                rootFile.add(anObjectItem);
            }
        }

        // Display-order folders are the first group appended, in ascending displayorder.
        if (isContainDisplayOrder) {
            displayFolder = sortByDisplayOrder(displayFolder);
            anObjectItemsSort.addAll(displayFolder);
        }
        if (!CommonUtils.isNullOrEmpty(rootFolder)) {
            // Any sortType other than "name", null included, falls back to newest-first by
            // mModified. In name mode, sortByChinese drops items with an empty docname, while time
            // mode keeps them.
            if ("name".equals(sortType)) {
                rootFolder = sortByChinese(rootFolder);
            } else {
                Collections.sort(rootFolder, comparatorTime);
            }
            anObjectItemsSort.addAll(rootFolder);
        }
        if (isContainMyAlbum) {
            // Inserted at index 0 after the folder groups, so this folder leads the result ahead
            // of the display-order folders.
            anObjectItemsSort.add(0, myAlbumFolder);
        }
        // Files are appended last, after every folder, and follow the same name-or-time choice.
        if (!CommonUtils.isNullOrEmpty(rootFile)) {
            if ("name".equals(sortType)) {
                rootFile = sortByChinese(rootFile);
            } else {
                Collections.sort(rootFile, comparatorTime);
            }
            anObjectItemsSort.addAll(rootFile);
        }
        return anObjectItemsSort;
    }

    public static ArrayList<ANObjectItem> sortByNumber(ArrayList<ANObjectItem> anObjectItems) {
        Collections.sort(anObjectItems, comparatorNumber);
        return anObjectItems;
    }


    /**
     * 本地文件排序
     */
    private static Comparator comparatorTitle = new Comparator<PlaceFileInfo>() {
        @Override
        public int compare(PlaceFileInfo o1, PlaceFileInfo o2) {
            // Collates trimmed mTitle values under the China locale.
            return Collator.getInstance(Locale.CHINA).compare(o1.mTitle.trim(), o2.mTitle.trim());
        }
    };

    /**
     * 修改时间倒序
     */
    private static Comparator comparatorModified = new Comparator<PlaceFileInfo>() {
        // Newest first by the file's last-modified time on disk. File.lastModified returns 0 for a
        // path that does not exist, so such entries sort to the end.
        @Override
        public int compare(PlaceFileInfo o1, PlaceFileInfo o2) {
            File t1 = new File(o1.mFilePath);
            File t2 = new File(o2.mFilePath);
            if ((t1.lastModified() - t2.lastModified()) < 0) {
                return 1;
            } else if (t1.lastModified() == t2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Despite the name, orders entries newest first by file modification time through
     * comparatorModified. It then moves the first entry whose mTitle equals the fixed name,
     * ignoring case, to the front.
     */
    public static List<PlaceFileInfo> sortByTitle(List<PlaceFileInfo> placeFileInfos) {
        // Empty holder, replaced by the first matching entry. The later mFilePath check decides
        // whether a move happens.
        PlaceFileInfo placeFileInfo = new PlaceFileInfo();
        for (PlaceFileInfo info: placeFileInfos) {
            if("ExampleDrive".equalsIgnoreCase(info.mTitle)){
                placeFileInfo = info;
                break;
            }
        }
        Collections.sort(placeFileInfos, comparatorModified);
        // The move runs only when the held entry has a non-null mFilePath. remove drops the first
        // element equal to it, and add reinserts it at index 0.
        if(placeFileInfo.mFilePath != null){
            placeFileInfos.remove(placeFileInfo);
            placeFileInfos.add(0,placeFileInfo);
        }
        return placeFileInfos;
    }

}
