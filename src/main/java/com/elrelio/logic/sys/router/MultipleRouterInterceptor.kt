/*
 * Replaces the destination Activity of the "/mba/home" route according to the current project from
 * ProjectController. Every other path passes unchanged, and the postcard always continues.
 */
package com.elrelio.logic.sys.router

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.sys.ProjectController

// 路由拦截器：按项目类型切换首页
class MultipleRouterInterceptor : IInterceptor {

    override fun init(context: Context?) {
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        when(postcard?.path){
            "/mba/home" ->{
                // GK is checked first, so it wins if more than one project check is true.
                if (ProjectController.isGK()){
                    postcard?.setDestination(GKMainActivity::class.java)
                }else if(ProjectController.isGlobalMba()){
                    postcard?.setDestination(GlobalMbaActivity::class.java)
                }else{
                    postcard?.setDestination(MainActivity::class.java)
                }
            }
            else ->{}
        }


        // Called on every path, including "/mba/home" after its destination has changed.
        callback?.onContinue(postcard)
    }
}
