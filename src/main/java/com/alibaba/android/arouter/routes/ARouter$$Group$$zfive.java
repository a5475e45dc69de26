package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.zfive.common.Five_NetServiceHelper;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_GestureVerifyActivity;

import java.util.Map;

public class ARouter$$Group$$zfive implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/zfive/NetServiceHelper", RouteMeta.build(RouteType.PROVIDER, Five_NetServiceHelper.class, "/zfive/netservicehelper", "zfive", null, -1, -2147483648));
    atlas.put("/zfive/gesture/Five_GestureVerifyActivity", RouteMeta.build(RouteType.ACTIVITY, Five_GestureVerifyActivity.class, "/zfive/gesture/five_gestureverifyactivity", "zfive", null, -1, -2147483648));
  }
}
