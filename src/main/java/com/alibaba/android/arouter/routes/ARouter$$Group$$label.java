/*
 * Registers the one route of the "label" group, AddLabelActivity, with a lowercased stored path,
 * no typed parameters, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.label.ui.AddLabelActivity;

import java.util.Map;

public class ARouter$$Group$$label implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/label/AddLabelActivity", RouteMeta.build(RouteType.ACTIVITY, AddLabelActivity.class, "/label/addlabelactivity", "label", null, -1, -2147483648));
  }
}
