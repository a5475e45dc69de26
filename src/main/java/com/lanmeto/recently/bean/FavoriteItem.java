/*
 * Public-field record of one favorites entry; modified may be null, size is a primitive long.
 */
package com.lanmeto.recently.bean;

/**
 * 收藏列表（favorites?method=list）中的一项；size 为 -1 表示文件夹
 */
public class FavoriteItem {
    public String docid;
    public String name;
    public String path;
    public Long modified;
    public long size;
}
