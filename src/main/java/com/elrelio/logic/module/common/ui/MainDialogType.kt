/*
 * Names the home-screen dialogs that HomeTaskDialog can queue and prioritise.
 */
package com.elrelio.logic.module.common.ui

/**
 * 首页弹窗类型
 */
enum class MainDialogType {
    AppUpdateDialog, AdDialog, AdBottomFloat, NotificationDialog, ProjectGuideLedDialog, HomeEvaluateDialog
}
