/*
 * Registers the "transport" group: backup settings as an activity, TransportFragment as a fragment
 * route and TransportProviderImpl as a provider, each with priority -1 and extra
 * Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.transport.TransportFragment;
import com.lanmeto.transport.backup.setting.BackupSettingActivity;
import com.lanmeto.transport.global.service.TransportProviderImpl;

import java.util.Map;

public class ARouter$$Group$$transport implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/transport/BackupSettingActivity", RouteMeta.build(RouteType.ACTIVITY, BackupSettingActivity.class, "/transport/backupsettingactivity", "transport", null, -1, -2147483648));
    atlas.put("/transport/TransportFragment", RouteMeta.build(RouteType.FRAGMENT, TransportFragment.class, "/transport/transportfragment", "transport", null, -1, -2147483648));
    // This provider is not among those that ARouter$$Providers$$app lists by interface name, so it
    // is reached through its path.
    atlas.put("/transport/TransportProvider", RouteMeta.build(RouteType.PROVIDER, TransportProviderImpl.class, "/transport/transportprovider", "transport", null, -1, -2147483648));
  }
}
