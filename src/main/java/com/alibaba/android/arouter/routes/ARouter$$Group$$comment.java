/*
 * Registers the one route of the "comment" group: its path key maps to CommentActivity as an
 * activity route, stored with a lowercased path, no typed parameters, priority -1 and extra
 * Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.comment.ui.CommentActivity;

import java.util.Map;

public class ARouter$$Group$$comment implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/comment/CommentActivity", RouteMeta.build(RouteType.ACTIVITY, CommentActivity.class, "/comment/commentactivity", "comment", null, -1, -2147483648));
  }
}
