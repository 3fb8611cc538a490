package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.api.bean.ShoppingGoods
import com.elrelio.service_lib.api.bean.TeacherWXQrCode

/**
 * 直播间 View
 */
interface CourseLiveView : MVPView {

    /**
     * 设置直播间结束禁言消息
     */
    fun setLiveEndInputMutedMsg()

    /**
     * 显示禁言、屏蔽弹窗
     * @param msgDetail 选择消息详情
     * @param isMuted 是否允许禁言
     * @param isShield 是否允许屏蔽
     */
    fun onShowMuteDialog(msgDetail: MsgDetail, isMuted: Boolean, isShield: Boolean)

    /**
     * 进入直播间
     * @param groupId 群组 id
     * @param liveType 直播类型
     * @param openCamera 是否需要开启摄像头
     */
    fun enterLiveRoom(groupId: String, liveType: Int, openCamera: Boolean)

    /**
     * 进入直播间未开播提示
     */
    fun enterLiveNotStart()

    /**
     * 进入直播间已结束提示
     */
    fun enterLiveEnd()

    /**
     * 直播间错误提示
     */
    fun enterLiveError(msg: String?)

    /**
     * 加载课程详情中的企业微信二维码数据
     */
    fun provideQrCodeListData(list: List<TeacherWXQrCode>)

    /**
     * 课程详情
     */
    fun provideSectionDetail(liveSection: LiveSection)

    /**
     * 课程详情中的购物车列表
     */
    fun provideShoppingCartList(list: List<ShoppingGoods>)

    /**
     * 处理购物车显示逻辑
     * @param flag 是否显示购物车
     */
    fun onShoppingCartVisibility(flag: Boolean)

    /**
     * 处理二维码显示逻辑
     * @param flag 是否显示二维码
     */
    fun onQRCodeVisibility(flag: Boolean)

    /**
     * 头部直播
     * @param subUrl 头部直播流地址
     */
    fun playLiveFromHead(subUrl: String)

    /**
     * 互动屏直播或白板直播
     * @param headUrl 头部直播流地址
     * @param screenOrTiwUrl 互动屏直播流地址或白板页面地址
     * @param isOpen 是否打开
     */
    fun playLiveFromScreenOrTiw(main: String, tails: String, isLiveClient: Boolean)
}
