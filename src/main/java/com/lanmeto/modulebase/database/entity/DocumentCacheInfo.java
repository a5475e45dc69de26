/*
 * ORMLite entity for table t_document_base that caches one document entry per docid and converts
 * between the stored row and the in-memory ANObjectItem. toANObjectItem rebuilds an item from the
 * stored columns, and the ANObjectItem constructor captures an item for saving. Together they
 * carry the ten persisted fields across.
 */
package com.lanmeto.modulebase.database.entity;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "t_document_base")
public class DocumentCacheInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the table, so each docid maps to at most one cached row.
     */
    @DatabaseField(columnName = "docid",id = true)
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

    @DatabaseField(columnName = "size")
    public long size;

    @DatabaseField(columnName = "attr")
    public int attr;

    @DatabaseField(columnName = "modified")
    public long modified;

    /**
     * No-argument constructor that ORMLite uses to create instances when reading rows back.
     */
    public DocumentCacheInfo(){}

    /**
     * Copies every column onto a new item and derives the flags that are not stored, so items
     * rebuilt from cache match the shape the rest of the app reads.
     */
    public ANObjectItem toANObjectItem() {
        ANObjectItem anObjectItem = new ANObjectItem();
        anObjectItem.docid = docid;
        anObjectItem.doctype = doctype;
        anObjectItem.typeName = typeName;
        anObjectItem.docname = docname;
        anObjectItem.display = display;
        anObjectItem.otag = otag;
        anObjectItem.mParentPath = parentPath;
        anObjectItem.size = size;
        anObjectItem.attr = attr;
        anObjectItem.mModified = modified;
        // A size of -1 marks a directory
        anObjectItem.mIsDirectory = size == -1;
        // The timestamp is written to both mModified and modified, so code reading either field
        // sees the same value.
        anObjectItem.modified=modified;
        return anObjectItem;
    }

    public  DocumentCacheInfo(String docid, String doctype, String typeName, String docname, String display, String otag, String parentPath, long size, int attr, long modified) {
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

    public DocumentCacheInfo(ANObjectItem anObjectItem){

        this.docid = anObjectItem.docid;
        this.doctype = anObjectItem.doctype;
        this.typeName = anObjectItem.typeName;
        this.docname = anObjectItem.docname;
        this.display = anObjectItem.display;
        this.otag = anObjectItem.otag;
        this.parentPath = anObjectItem.mParentPath;
        this.size = anObjectItem.size;
        this.attr = anObjectItem.attr;
        // mModified is read as a Long. When it is null, the primitive modified keeps its default
        // of 0, so an item with no time comes back from toANObjectItem with modified 0 rather than
        // null.
        Long modified = anObjectItem.mModified;
        if (modified!= null) {
            this.modified = modified;
        }

    }
}
