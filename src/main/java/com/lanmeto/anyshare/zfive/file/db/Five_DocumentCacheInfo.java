/*
 * Maps one cached document to a t_document_base row, with docid as the primary key, and converts
 * between that row and Five_ANObjectItem in both directions. A size of -1 marks a folder, both
 * when it is read back and when DocumentCacheDao deletes folders.
 */
package com.lanmeto.anyshare.zfive.file.db;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "t_document_base")
public class Five_DocumentCacheInfo implements Serializable {
    private static final long serialVersionUID = 1l;
    /**
     * Being the id, docid is the key that ORMLite's update, delete and createOrUpdate match on.
     */
    @DatabaseField(columnName = "docid", id = true)
    public String docid;
    @DatabaseField(columnName = "doctype")
    public String doctype;
    @DatabaseField(columnName = "typeName")
    public String typeName;
    @DatabaseField(columnName = "docname")
    public String docname;
    @DatabaseField(columnName = "display")
    public String display;
    @DatabaseField(columnName = "otag")
    public String otag;
    @DatabaseField(columnName = "parentPath")
    public String parentPath;
    /**
     * -1 means folder; deleteFoldersByParentPath filters on it and toANObjectItem derives
     * mIsDirectory from it.
     */
    @DatabaseField(columnName = "size")
    public long    size;
    @DatabaseField(columnName = "attr")
    public int     attr;
    /**
     * Stays 0 when the source item's mModified is null.
     */
    @DatabaseField(columnName = "modified")
    public long    modified;

    /**
     * Copies every column back, and writes modified into both mModified and modified on the item.
     */
    public Five_ANObjectItem toANObjectItem() {
        Five_ANObjectItem item = new Five_ANObjectItem();
        item.docid = this.docid;
        item.doctype = this.doctype;
        item.typeName = this.typeName;
        item.docname = this.docname;
        item.display = this.display;
        item.otag = this.otag;
        item.mParentPath = this.parentPath;
        item.size = this.size;
        item.attr = this.attr;
        item.mModified = this.modified;

        // size -1 gives true; 0 or any positive size gives false.
        item.mIsDirectory = this.size == -1;

        item.modified = this.modified;

        return item;
    }

    /**
     * ORMLite needs a no-argument constructor to build rows from query results.
     */
    public Five_DocumentCacheInfo() {
        super();
    }

    public Five_DocumentCacheInfo(String docid, String doctype, String typeName, String docname, String display,
                                  String otag, String parentPath, long size, int attr, long modified) {
        super();
        this.docid = docid;
        this.doctype = doctype;
        this.typeName = typeName;
        this.docname = docname;
        this.display = display;
        this.otag = otag;
        this.parentPath = parentPath;
        this.size = size;
        this.attr = attr;
        this.modified = modified;
    }

    /**
     * A null mModified leaves modified at its default of 0 rather than failing to unbox.
     */
    public Five_DocumentCacheInfo(Five_ANObjectItem cInfo){
        docid = cInfo.docid;
        doctype = cInfo.doctype;
        typeName =cInfo.typeName;
        docname =cInfo.docname;
        display = cInfo.display;
        otag = cInfo.otag;
        parentPath = cInfo.mParentPath;
        size = cInfo.size;
        attr = cInfo.attr;
        Long modified = cInfo.mModified;
        if(modified!=null){
            this.modified = modified;
        }
    }

}
