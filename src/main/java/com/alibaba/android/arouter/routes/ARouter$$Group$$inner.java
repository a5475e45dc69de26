/*
 * Registers the one route of the "inner" group, InnerLinkActivity, with a lowercased stored path,
 * no typed parameters, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.inner.ui.InnerLinkActivity;

import java.util.Map;

public class ARouter$$Group$$inner implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/inner/InnerLinkActivity", RouteMeta.build(RouteType.ACTIVITY, InnerLinkActivity.class, "/inner/innerlinkactivity", "inner", null, -1, -2147483648));
  }
}
