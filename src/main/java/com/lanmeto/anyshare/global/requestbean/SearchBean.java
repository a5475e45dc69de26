/*
 * Search request body with paging, highlight markers and field, range and tag filters; the
 * constructor overwrites the default start and rows.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.util.ArrayList;
import java.util.List;

@Endpoint("search?method=search")
public class SearchBean extends RequestBaseBean {
    public int start = 0;
    public int rows = 20;
    public  int style = 0;
    public String hlpre = "<em>";
    public String hlpost = "</em>";
    public int doctype = 3;
    public List<String> keysfields;
    public List<String> range;
    public List<String> tags;
    public String keys;

    public SearchBean(ArrayList<String> ranges, int offset, int size, String tag, String key) {
        // A null ranges list leaves range null, while an empty one becomes the single entry
        // gns?//.
        if (ranges != null) {
            range = new ArrayList<>();
            if (ranges.isEmpty()) {
                range.add("gns?//");
            } else {
                range.addAll(ranges);
            }
        }
        start = offset;
        rows = size;
        keysfields = new ArrayList<>(2); //搜索基本字段
        keysfields.add("basename");
        keysfields.add("content");
        tags = new ArrayList<>(1); //搜索标签字段
        // The tag is added as given, so a null tag yields a one-element list holding null.
        tags.add(tag);

        // Only spaces are encoded, so the key a b becomes a%20b; a null key becomes an empty
        // string.
        keys = key != null ? key.replace(" ", "%20") : ""; //Url编码
    }
}
