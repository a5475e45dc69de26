/*
 * Registers the one route of the "destparent" group, DestParentActivity, with a lowercased stored
 * path, no typed parameters, priority -1 and extra Integer.MIN_VALUE; ARouter$$Root$$app points
 * the group name at this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.destparent.ui.DestParentActivity;

import java.util.Map;

public class ARouter$$Group$$destparent implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/destparent/DestParentActivity", RouteMeta.build(RouteType.ACTIVITY, DestParentActivity.class, "/destparent/destparentactivity", "destparent", null, -1, -2147483648));
  }
}
