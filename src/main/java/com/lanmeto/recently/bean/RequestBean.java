/*
 * Holds request definitions, each bound by its @Endpoint annotation to a server endpoint path.
 */
package com.lanmeto.recently.bean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

public class RequestBean {
    /**
     *  //favorites?method=list
     */
    @Endpoint("favorites?method=list")
    public static final class FavoritesListBean extends RequestBaseBean {
    }
}
