/*
 * Main-thread startup task at level 0, main process only, that first initializes MbaRouter with the
 * application and then registers three route interceptors, so every later navigation passes
 * through copy-value, appoint and before-replace handling. It runs synchronously because
 * SplashActivity and MainActivity may route (scheme links, pushes) as soon as they start.
 */
package com.elrelio.logic.main

import android.app.Application

import com.elrelio.logic.sys.router.AppointRouteInterceptor
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.router.RouterBeforeReplaceInterceptor
import com.misalix.router.interceptor.CopyValueRouteInterceptor

class ARouterInitTask : SyncInitTask() {

    override fun onlyMainProcess(): Boolean = true

    override fun level(): Int = 0
    override fun init(application: Application) {
        MbaRouter.init(application)
        MbaRouter.addInterceptor(CopyValueRouteInterceptor())
        MbaRouter.addInterceptor(AppointRouteInterceptor())
        MbaRouter.addInterceptor(RouterBeforeReplaceInterceptor())
    }
}
