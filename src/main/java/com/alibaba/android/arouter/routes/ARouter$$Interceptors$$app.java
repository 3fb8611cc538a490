/*
 * The interceptor companion of this module: the IInterceptors of sys/router by priority (lower runs
 * first; ARouter refuses two with the same priority). The home destination is chosen first, then the
 * project, mini-program and login gates, then the course, correction, AI-quota and permission
 * handling. MbaRouter.init registers it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.elrelio.logic.sys.router.AISessionInterceptor;
import com.elrelio.logic.sys.router.CheckPermissionInterceptor;
import com.elrelio.logic.sys.router.CorrectionResultInterceptor;
import com.elrelio.logic.sys.router.CourseRouterIntercept;
import com.elrelio.logic.sys.router.LoginInterceptor;
import com.elrelio.logic.sys.router.MultipleRouterInterceptor;
import com.elrelio.logic.sys.router.ProjectInterceptor;
import com.elrelio.logic.sys.router.WeChatInterceptor;

import java.util.Map;

public class ARouter$$Interceptors$$app implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(1, MultipleRouterInterceptor.class);
    interceptors.put(2, ProjectInterceptor.class);
    interceptors.put(3, WeChatInterceptor.class);
    interceptors.put(4, LoginInterceptor.class);
    interceptors.put(5, CourseRouterIntercept.class);
    interceptors.put(6, CorrectionResultInterceptor.class);
    interceptors.put(7, AISessionInterceptor.class);
    interceptors.put(8, CheckPermissionInterceptor.class);
  }
}
