/*
 * A serializable record for one recycle-bin entry. It holds the entry's name, id, parent path,
 * size, delete time, editor and type. Two instances are equal when their docid values match, and
 * hashCode follows the same rule. getTypename returns a localized label for three of the type
 * constants and the stored typename for every other type.
 */
package com.lanmeto.personal.recyclebin.bean;

import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.personal.R;

import java.io.Serializable;

public class RecycleDoc implements Serializable {

    /*----用户文档----*/
    public static final String DOCTYPE_USERDOC = "userdoc";
    /*----共享文档----*/
    public static final String DOCTYPE_SHAREDOC = "sharedoc";
    /*----归档文档----*/
    public static final String DOCTYPE_ARCHIVEDOC = "archivedoc";
    /*----群组文档----*/
    public static final String DOCTYPE_GROUPDOC = "groupdoc";
    /*----自定义文档----*/
    public static final String DOCTYPE_CUSTOMDOC = "customdoc";

    //文件名 或 文件夹名
    public String docname;
    //文件docid
    public String docid;
    //父目录所在路径
    public String path;
    //文件大小，文件夹为-1
    public long size = -1;
    //删除时间
    public long savetime = -2;
    //最后修改者
    public String editor;
    //最后修改时间
    public long modified;
    public long servertime;
    public String name;
    //文档类型
    public String doctype;
    public String typename;
    //是否已选中
    public boolean checked;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecycleDoc)) {
            return false;
        }
        // A null docid makes an entry unequal to every other instance, even one that also has a
        // null docid. Only the same instance compares equal.
        return this.docid != null && this.docid.equals(((RecycleDoc) obj).docid);
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals: entries with equal docids hash the same, and a null
        // docid hashes to 0.
        return docid == null ? 0 : docid.hashCode();
    }

    public String getTypename() {
        // doctype must be set before this is called, because a switch on a null String throws
        // NullPointerException. The share and custom types fall through to default and return the
        // stored typename field.
        switch (doctype) {
            case DOCTYPE_USERDOC:
                return ValuesUtil.getString(R.string.file_personal);
            case DOCTYPE_GROUPDOC:
                return ValuesUtil.getString(R.string.file_group);
            case DOCTYPE_ARCHIVEDOC:
                return ValuesUtil.getString(R.string.file_archivedoc);
            default:
                return typename;
        }
    }
}
