/*
 * Maps each route group name to its loader class; ARouter loads a group's routes only when a path
 * in that group is first requested. AnyShareApplication also passes this map to LogisticsCenter
 * directly. The twelve names must match the group argument used inside each loader.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("comment", ARouter$$Group$$comment.class);
    routes.put("destparent", ARouter$$Group$$destparent.class);
    routes.put("file", ARouter$$Group$$file.class);
    routes.put("inner", ARouter$$Group$$inner.class);
    routes.put("label", ARouter$$Group$$label.class);
    routes.put("login", ARouter$$Group$$login.class);
    routes.put("main", ARouter$$Group$$main.class);
    routes.put("personal", ARouter$$Group$$personal.class);
    routes.put("recently", ARouter$$Group$$recently.class);
    routes.put("share", ARouter$$Group$$share.class);
    routes.put("transport", ARouter$$Group$$transport.class);
    routes.put("zfive", ARouter$$Group$$zfive.class);
  }
}
