/*
 * ORMLite entity for table t_entryfile_base that stores one docinfos string per userid.
 */
package com.lanmeto.modulebase.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "t_entryfile_base")
public class EntryFileCacheInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No columnName is given, so ORMLite names the key column after the field, userid.
     */
    @DatabaseField(id = true)
    public String userid;

    @DatabaseField(columnName = "docinfos")
    public String docinfos;

    public  EntryFileCacheInfo(){}

    public  EntryFileCacheInfo(String uerid, String docinfos) {
        this.userid = uerid;
        this.docinfos = docinfos;
    }
}
