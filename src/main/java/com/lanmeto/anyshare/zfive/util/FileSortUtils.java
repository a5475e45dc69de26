/*
 * Orders lists of Five_ANObjectItem for display. sortItems splits the input into folders and files
 * and sorts each group by name through sortByNameLetters or newest-first through
 * modifiedTimeComparator. It returns a new list with folders ahead of files; with showDoctypes,
 * the folder named "我的相册" is pulled out and placed first. sortByDoctype instead sorts a list in
 * place with doctypeComparator.
 */
package com.lanmeto.anyshare.zfive.util;

import android.text.TextUtils;

import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileSortUtils {

    private static Comparator usCollatorComparator = new Comparator<Five_ANObjectItem>() {
        public int compare(Five_ANObjectItem a, Five_ANObjectItem b) {
            // Names are trimmed before they are compared, and a collator is fetched for each
            // comparison.
            return Collator.getInstance(Locale.US).compare(a.docname.trim(), b.docname.trim());
        }
    };


    private static Comparator chinaCollatorComparator = new Comparator<Five_ANObjectItem>() {
        public int compare(Five_ANObjectItem a, Five_ANObjectItem b) {
            return Collator.getInstance(Locale.CHINA).compare(a.docname.trim(), b.docname.trim());
        }
    };


    private static Comparator modifiedTimeComparator = new Comparator<Five_ANObjectItem>() {
        public int compare(Five_ANObjectItem a, Five_ANObjectItem b) {
            int i = 0;
            try {
                // A larger mModified sorts first: 5 against 3 gives -1, so the newer item leads.
                // Any exception leaves 0, making the pair compare equal.
                i = a.mModified < b.mModified ? 1 : (a.mModified == b.mModified ? 0 : -1);
            } catch (Exception e) {

            }
            return i;
        }
    };


    /**
     * Groups by view_doctype ascending, then orders by type name with the default-locale collator.
     * Within one type, an empty type name sorts before a non-empty one, and two empty names
     * compare equal.
     */
    private static Comparator doctypeComparator = new Comparator<Five_ANObjectItem>() {
        public int compare(Five_ANObjectItem a, Five_ANObjectItem b) {

            Collator collator = Collator.getInstance();
            // This branch takes only same-type pairs where at least one name is empty, so the
            // collation keys below are built from two non-empty names.
            if (a.view_doctype == b.view_doctype && (TextUtils.isEmpty(a.view_doctypename) || TextUtils.isEmpty(b.view_doctypename))) {
                return TextUtils.isEmpty(a.view_doctypename) ? (TextUtils.isEmpty(b.view_doctypename) ? 0 : -1) : 1;
            }

            if (a.view_doctype != b.view_doctype) {
                return a.view_doctype - b.view_doctype;
            } else {

                return collator.getCollationKey(a.view_doctypename).compareTo(collator.getCollationKey(b.view_doctypename));
            }
        }
    };




    /**
     * 分类并排序
     * @param sortType "name" 按名称排序，其他按修改时间排序
     */
    public static ArrayList<Five_ANObjectItem> sortItems(ArrayList<Five_ANObjectItem> filesCache, String sortType ,boolean showDoctypes) {
        ArrayList<Five_ANObjectItem> orgiFolder = new ArrayList<>();
        ArrayList<Five_ANObjectItem> orgiFile = new ArrayList<>();
        boolean isHasMyAlbumItem = false;
        Five_ANObjectItem myAlbumItem = new Five_ANObjectItem();
        for (Five_ANObjectItem item : filesCache) {
            if (item.mIsDirectory) {
                // If several directories carry this name, only the last one is kept; the earlier
                // ones are left out of the result.
                if (showDoctypes && "我的相册".equals(item.docname)) {
                    isHasMyAlbumItem = true;
                    myAlbumItem = item;
                } else {
                    orgiFolder.add(item);
                }
            } else {
                orgiFile.add(item);
            }
        }

        ArrayList<Five_ANObjectItem> items = new ArrayList<>();
        if (!ListUtils2.isEmpty(orgiFolder)) {
            if("name".equals(sortType)){
                orgiFolder = sortByNameLetters(orgiFolder);
            }else {
                // Collections.sort is stable, so items with equal times keep their input order.
                Collections.sort(orgiFolder,modifiedTimeComparator);
            }
            items.addAll(orgiFolder);
        }
        if (isHasMyAlbumItem) {
            // Inserted at index 0 while the list holds only folders, so the album comes before
            // every other folder and every file.
            items.add(0,myAlbumItem);
        }

        if(!ListUtils2.isEmpty(orgiFile)){
            if("name".equals(sortType)){
                orgiFile = sortByNameLetters(orgiFile);
            }else {
                Collections.sort(orgiFile,modifiedTimeComparator);
            }

            items.addAll(orgiFile);
        }


        return items;
    }




    /**
     * 按照内部名称空间名(doctypes)分组,排序
     */
    public static ArrayList<Five_ANObjectItem> sortByDoctype(ArrayList<Five_ANObjectItem> orgiFile) {
        // Sorts the caller's list in place and returns that same list.
        Collections.sort(orgiFile,doctypeComparator);
        return orgiFile;
    }


    /**
     * 按照名称排序
     */
    private static ArrayList<Five_ANObjectItem> sortByNameLetters(ArrayList<Five_ANObjectItem> orgiFolder) {
        ArrayList<Five_ANObjectItem> items = new ArrayList<Five_ANObjectItem>();
        ArrayList<Five_ANObjectItem> en_ArrayItems = new ArrayList();
        ArrayList<Five_ANObjectItem> cn_ArrayItems = new ArrayList();
        for (int i = 0; i < orgiFolder.size(); i++) {
            Five_ANObjectItem item = orgiFolder.get(i);
            // Items with an empty docname are left out, so name sorting can return fewer items
            // than it got.
            if (TextUtils.isEmpty(item.docname)) {
                continue;
            }
            // Only the first character of the trimmed name decides the group; a name made only of
            // spaces uses ' '.
            char pinyin = item.docname.trim().isEmpty() ? ' ' : item.docname.trim().charAt(0);
            // Names starting with a character that CommonUtils.isChinese accepts go into
            // en_ArrayItems, and the rest go into cn_ArrayItems.
            if (CommonUtils.isChinese(pinyin)) {
                en_ArrayItems.add(item);
            } else {
                cn_ArrayItems.add(item);
            }
        }
        // cn_ArrayItems, sorted with the US collator, come first, followed by en_ArrayItems sorted
        // with the China collator.
        if(!ListUtils2.isEmpty(cn_ArrayItems)){
            Collections.sort(cn_ArrayItems, usCollatorComparator);
            items.addAll(cn_ArrayItems);
        }
        if(!ListUtils2.isEmpty(en_ArrayItems)){
            Collections.sort(en_ArrayItems, chinaCollatorComparator);
            items.addAll(en_ArrayItems);
        }
        return items;
    }
}
