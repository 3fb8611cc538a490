/*
 * The root companion that ARouter's annotation processor writes beside a group file: it maps the
 * group name "mba" to its loader, ARouter$$Group$$mba. MbaRouter.init registers it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("mba", ARouter$$Group$$mba.class);
  }
}
