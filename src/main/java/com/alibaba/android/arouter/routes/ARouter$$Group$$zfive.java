/*
 * Registers the "zfive" group: two providers, FiveProviderImpl and Five_NetServiceHelper, and two
 * activities whose paths carry an extra segment (gesture, main) under the same group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.zfive.common.Five_NetServiceHelper;
import com.lanmeto.anyshare.zfive.global.arouter.FiveProviderImpl;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_GestureVerifyActivity;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;

import java.util.Map;

public class ARouter$$Group$$zfive implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/zfive/FiveProvider", RouteMeta.build(RouteType.PROVIDER, FiveProviderImpl.class, "/zfive/fiveprovider", "zfive", null, -1, -2147483648));
    // The key NetServiceHelper drops the class's Five_ prefix; ARouter$$Providers$$app also
    // indexes this class under the NetServiceHelperProvider interface name.
    atlas.put("/zfive/NetServiceHelper", RouteMeta.build(RouteType.PROVIDER, Five_NetServiceHelper.class, "/zfive/netservicehelper", "zfive", null, -1, -2147483648));
    // Lowercasing keeps the underscore, giving /zfive/gesture/five_gestureverifyactivity.
    atlas.put("/zfive/gesture/Five_GestureVerifyActivity", RouteMeta.build(RouteType.ACTIVITY, Five_GestureVerifyActivity.class, "/zfive/gesture/five_gestureverifyactivity", "zfive", null, -1, -2147483648));
    atlas.put("/zfive/main/Five_MainActivity", RouteMeta.build(RouteType.ACTIVITY, Five_MainActivity.class, "/zfive/main/five_mainactivity", "zfive", null, -1, -2147483648));
  }
}
