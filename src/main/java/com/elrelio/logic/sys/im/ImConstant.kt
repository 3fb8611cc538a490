/*
 * Supplies IM account names for system, coupon, ERP delivery and school refresh messages, adding a
 * _gk suffix when ProjectController.isGK() returns true.
 */
package com.elrelio.logic.sys.im

import com.elrelio.logic.sys.ProjectController

object ImConstant {
    /**
     * 系统信息
     */
    private val sysAdminName = "sys_admin"

    /**
     * 优惠券
     */
    private val couponName = "coupon"

    /**
     * ERP发货
     */
    private val erpDeliveryName = "erp_delivery"

    /**
     * 学校刷新
     */
    private val schoolRefreshName = "school_refresh"

    /**
     * Each getter re-checks isGK on every read, so the name follows the project at call time; for
     * example sys_admin becomes sys_admin_gk.
     */
    val SYS_ADMIN get() = if (ProjectController.isGK()) "${sysAdminName}_gk" else sysAdminName
    val COUPON get() = if (ProjectController.isGK()) "${couponName}_gk" else couponName
    val ERP_DELIVERY get() = if (ProjectController.isGK()) "${erpDeliveryName}_gk" else erpDeliveryName
   val SCHOOL_REFRESH get() = if (ProjectController.isGK()) "${schoolRefreshName}_gk" else schoolRefreshName

    const val SYS_AI_ANSWER = "aianswer"

}
