/*
 * Document summary parsed from a server JSON object. Each field is read in its own try block, so a
 * missing or unreadable key falls back to a default without affecting the other fields.
 */
package com.lanmeto.libcommon.bean;

import org.json.JSONException;
import org.json.JSONObject;

//摘要
public class DocSummary {

    public String docId;//	string	是	相关文档的ID
    public String docName;//	string	是	文档的名称
    public String revision;//	string	是	文档的修订版本号
    public long size;//	number	是	文档的大小
    public long modified;//	number	是	文档修改日期（utc时间戳）
    public long clientMtime;//	number	是	文档客户端修改日期（utc时间戳）
    public int attr;//	number	是	当前访问者对文档的权限2^n值相加：查看权限：2 预览权限：4下载权限：6 访问的54321 010101 删除权限12最后五位分别代表：  删除、下载、预览、查看、访问权限 1代表有相应权限            0代表无相应权限 比如（删除、下载、预览、查看、访问）：11010表示有除删除其他权限。其他同理，例：11111代表所有权限（删除、下载、预览、查看、访问）、
    public DocSummary() {}
    public DocSummary(JSONObject json){
        try {
            this.docId = json.getString("docid");
        }catch (JSONException e){
            this.docId = "";
        }

        try {
            this.docName = json.getString("name");
        }catch (JSONException e){
            this.docName = "";
        }

        try {
            this.revision = json.getString("rev");
        }catch (JSONException e){
            this.revision = "";
        }
        try {
            size = json.getLong("size");
        } catch (JSONException e) {
            this.size = 0;
        }
        try {
            modified = json.getLong("modified");
        } catch (JSONException e) {
            this.modified = 0;
        }
        try {
            clientMtime = json.getLong("client_mtime");
        } catch (JSONException e) {
            // Falls back to modified, which is why modified is parsed first:
            // {"docid":"a","modified":100} gives clientMtime 100, size 0 and attr -1.
            this.clientMtime = modified;
        }
        try {
            attr = json.getInt("attr");
        } catch (JSONException e) {
            // -1 marks a missing permission value, apart from 0, which means no permission bits
            // are set.
            this.attr = -1;
        }
    }
}
