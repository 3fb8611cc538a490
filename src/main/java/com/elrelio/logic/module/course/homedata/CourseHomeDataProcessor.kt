/*
 * Lifecycle contract for home page data: preload, tab switching, per-label refresh, live refresh
 * and cancel. The empty companion lets default() be attached as an extension.
 */
package com.elrelio.logic.module.course.homedata

/**
 * 页面初始化
 */
interface CourseHomeDataProcessor {

    //预加载，前台第一次开始加载，后台调用第一次开始加载
    fun onStartPreload(isRefresh: Boolean = false)

    //前台切tab时调用
    fun onToggleHomeData(callBack: OnLoadCallBack?)

    //非主要page的流程都走onRefresh
    fun onRefresh(labelId: String, isFeatured: Boolean)

    //仅限主页，课程列表和小标签 进行刷新
    fun onRefreshNewerZones(labelId: String)

    fun onRefreshHomeLive()

    //切tab隐藏时调用
    fun onCancel()

    companion object
}
