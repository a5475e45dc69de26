package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.AppStartActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/AppStartActivity", RouteMeta.build(RouteType.ACTIVITY, AppStartActivity.class, "/main/appstartactivity", "main", null, -1, -2147483648));
  }
}
