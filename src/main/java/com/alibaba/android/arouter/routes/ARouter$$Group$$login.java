package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.login.global.arouter.LoginProviderImpl;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/login/LoginProvider", RouteMeta.build(RouteType.PROVIDER, LoginProviderImpl.class, "/login/loginprovider", "login", null, -1, -2147483648));
  }
}
