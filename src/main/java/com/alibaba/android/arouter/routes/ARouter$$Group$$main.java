/*
 * Registers the "main" group: the start and main activities plus MainProviderImpl, which
 * ARouter$$Providers$$app also indexes by interface name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.global.arouter.MainProviderImpl;
import com.lanmeto.anyshare.main.ui.MainActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/AppStartActivity", RouteMeta.build(RouteType.ACTIVITY, AppStartActivity.class, "/main/appstartactivity", "main", null, -1, -2147483648));
    atlas.put("/main/MainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/main/mainactivity", "main", null, -1, -2147483648));
    // As a PROVIDER route, this class is created and cached by ARouter rather than started as a
    // screen.
    atlas.put("/main/MainProvider", RouteMeta.build(RouteType.PROVIDER, MainProviderImpl.class, "/main/mainprovider", "main", null, -1, -2147483648));
  }
}
