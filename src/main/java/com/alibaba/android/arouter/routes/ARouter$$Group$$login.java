/*
 * Registers the "login" group: four activity routes plus LoginProviderImpl as a provider, each
 * with priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.login.global.arouter.LoginProviderImpl;
import com.lanmeto.login.ui.AscLoginActivity;
import com.lanmeto.login.ui.ForgetPasswordActivity;
import com.lanmeto.login.ui.LoginActivity;
import com.lanmeto.login.ui.SmsVcodeActivity;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/login/AscLoginActivity", RouteMeta.build(RouteType.ACTIVITY, AscLoginActivity.class, "/login/ascloginactivity", "login", null, -1, -2147483648));
    atlas.put("/login/ForgetPasswordActivity", RouteMeta.build(RouteType.ACTIVITY, ForgetPasswordActivity.class, "/login/forgetpasswordactivity", "login", null, -1, -2147483648));
    atlas.put("/login/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/login/loginactivity", "login", null, -1, -2147483648));
    // This provider is also listed in ARouter$$Providers$$app under its interface name, so it can
    // be found either by path or by type.
    atlas.put("/login/LoginProvider", RouteMeta.build(RouteType.PROVIDER, LoginProviderImpl.class, "/login/loginprovider", "login", null, -1, -2147483648));
    // The map gives ARouter the types of the injectable extras as its TypeKind ordinals: number,
    // account and password are strings (8), interval an int (3) and repeated a boolean (0).
    atlas.put("/login/SmsVcodeActivity", RouteMeta.build(RouteType.ACTIVITY, SmsVcodeActivity.class, "/login/smsvcodeactivity", "login", new java.util.HashMap<String, Integer>(){{put("number", 8); put("interval", 3); put("repeated", 0); put("account", 8); put("password", 8); }}, -1, -2147483648));
  }
}
