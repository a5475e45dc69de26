/*
 * Registers the one route of the "share" group, ShareActivity, with a lowercased stored path, no
 * typed parameters, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.share.ui.ShareActivity;

import java.util.Map;

public class ARouter$$Group$$share implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/share/ShareActivity", RouteMeta.build(RouteType.ACTIVITY, ShareActivity.class, "/share/shareactivity", "share", null, -1, -2147483648));
  }
}
