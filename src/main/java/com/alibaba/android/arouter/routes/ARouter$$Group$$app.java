/*
 * Registers five activity routes of the "app" group into a caller-supplied routing table, keyed by
 * path, so the router can resolve each path to an activity class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.file.ui.FileListPageActivity;
import com.lanmeto.anyshare.login.ui.ForgetPasswordActivity;
import com.lanmeto.anyshare.login.ui.SmsVcodeActivity;
import com.lanmeto.anyshare.setting.ui.gesturelock.GestureVerifyActivity;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_GestureVerifyActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  /**
   * Each put overwrites any entry already stored under the same key; the atlas must be non-null
   * and mutable.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Keys keep their original case, while the path stored inside RouteMeta is lowercased; all
    // entries pass priority -1 and Integer.MIN_VALUE as the final argument.
    atlas.put("/app/file/FileListPageActivity", RouteMeta.build(RouteType.ACTIVITY, FileListPageActivity.class, "/app/file/filelistpageactivity", "app", null, -1, -2147483648));
    atlas.put("/app/gesture/Five_GestureVerifyActivity", RouteMeta.build(RouteType.ACTIVITY, Five_GestureVerifyActivity.class, "/app/gesture/five_gestureverifyactivity", "app", null, -1, -2147483648));
    atlas.put("/app/gesture/GestureVerifyActivity", RouteMeta.build(RouteType.ACTIVITY, GestureVerifyActivity.class, "/app/gesture/gestureverifyactivity", "app", null, -1, -2147483648));
    atlas.put("/app/login/ForgetPasswordActivity", RouteMeta.build(RouteType.ACTIVITY, ForgetPasswordActivity.class, "/app/login/forgetpasswordactivity", "app", null, -1, -2147483648));
    // Only this route declares parameters, mapping each name to an integer type code that the
    // router reads when injecting values.
    atlas.put("/app/login/SmsVcodeActivity", RouteMeta.build(RouteType.ACTIVITY, SmsVcodeActivity.class, "/app/login/smsvcodeactivity", "app", new java.util.HashMap<String, Integer>(){{put("number", 8); put("password", 8); put("interval", 3); put("repeated", 0); put("account", 8); }}, -1, -2147483648));
  }
}
