/*
 * Registers the one route of the "recently" group, CommonFragment, as a fragment route with a
 * lowercased stored path, no typed parameters, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.recently.ui.CommonFragment;

import java.util.Map;

public class ARouter$$Group$$recently implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/recently/CommonFragment", RouteMeta.build(RouteType.FRAGMENT, CommonFragment.class, "/recently/commonfragment", "recently", null, -1, -2147483648));
  }
}
