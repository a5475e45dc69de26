package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.lanmeto.anyshare.zfive.common.Five_NetServiceHelper;
import com.lanmeto.anyshare.zfive.global.arouter.FiveProviderImpl;
import com.lanmeto.login.global.arouter.LoginProviderImpl;

import java.util.Map;

public class ARouter$$Providers$$app implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.lanmeto.modulebase.provider.FiveProvider", RouteMeta.build(RouteType.PROVIDER, FiveProviderImpl.class, "/zfive/FiveProvider", "zfive", null, -1, -2147483648));
    providers.put("com.lanmeto.modulebase.provider.LoginProvider", RouteMeta.build(RouteType.PROVIDER, LoginProviderImpl.class, "/login/LoginProvider", "login", null, -1, -2147483648));
    providers.put("com.lanmeto.modulebase.provider.NetServiceHelperProvider", RouteMeta.build(RouteType.PROVIDER, Five_NetServiceHelper.class, "/zfive/NetServiceHelper", "zfive", null, -1, -2147483648));
  }
}
