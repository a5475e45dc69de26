/*
 * Tag-suggestion request that sends only the typed prefix, under the search tagsuggest endpoint
 * annotation.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("search?method=tagsuggest")
public class SearchTagSuggestBean extends RequestBaseBean {
    public String prefix;

    public SearchTagSuggestBean(String prefix) {
        this.prefix = prefix;
    }
}
