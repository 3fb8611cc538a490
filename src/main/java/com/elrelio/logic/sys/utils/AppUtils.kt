/*
 * Gates actions behind login: each helper checks SessionController.isLogin() and runs the block
 * when logged in, otherwise runs the optional loginPro hook and opens login with a source tag.
 * createSpKey scopes preference keys by project and user.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.expandResponseRegion
import com.elneren.common.util.ViewClickUtils
import com.elneren.common.util.click
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController

/**
 * 全局共同逻辑模块
 */
fun String.createSpKey(haveProjectKey: Boolean = true, haveUserId: Boolean = true): String {
    // Example: "guide".createSpKey() gives "guide&<project key>&<user id>", so each project and
    // user reads separate values; either part can be left out.
    var result = this
    if (haveProjectKey) {
        result = "$result&${ProjectController.fetchProjectKey()}"
    }
    if (haveUserId) {
        result = "$result&${UserController.userId()}"
    }
    return result
}

fun <T, K : BaseViewHolder, A : BaseQuickAdapter<T, K>> A.clickLoginItemEV(
    from: String = "其他",
    loginPro: (() -> Unit)? = null,
    block: A.(View, pos: Int) -> Unit
) {
    // Replaces the adapter's item click listener; clicks rejected by ViewClickUtils.isValid are
    // dropped before the login check.
    setOnItemClickListener { adapter, view, pos ->
        if (ViewClickUtils.isValid(view)) {
            if (SessionController.isLogin()) {
                block(adapter as A, view, pos)
            } else {
                // loginPro always runs before launchLogin, and block is skipped for that click.
                loginPro?.invoke()
                view.context.launchLogin(from)
            }
        }
    }
}

fun <T : View> T.checkLoginEV(
    from: String = "其他",
    loginPro: (() -> Unit)? = null,
    reportEvent: (() -> Unit)? = null,
    block: (T) -> Unit
) {
    // reportEvent runs on every click, before the login check.
    click {
        reportEvent?.invoke()
        val context = this@checkLoginEV.context
        if (SessionController.isLogin()) {
            block(this@checkLoginEV)
        } else {
            loginPro?.invoke()
            context.launchLogin(from)
        }
    }
}

fun <T : View> T.checkLoginEV(
    from: () -> String,
    loginPro: (() -> Unit)? = null,
    block: (T) -> Unit
) {
    // from is evaluated only when login must open, at click time.
    click {
        val context = this@checkLoginEV.context
        if (SessionController.isLogin()) {
            block(this@checkLoginEV)
        } else {
            loginPro?.invoke()
            context.launchLogin(from())
        }
    }
}

fun groupViewClick(
    vararg view: View,
    from: String = "其他",
    reportEvent: (() -> Unit)? = null,
    block: View.() -> Unit
) {
    view.forEach {
        // Each touch area is enlarged by 20 first; no loginPro is passed.
        it.expandResponseRegion(20)
        it.checkLoginEV(from, reportEvent = reportEvent) { clickedView -> block(clickedView) }
    }
}

/**
 * 数组形式：对数组中的每个 View 设置同样的点击
 */
@JvmName("groupViewClickOf")
fun Array<out View>.groupViewClick(
    from: String = "其他",
    reportEvent: (() -> Unit)? = null,
    block: View.() -> Unit
) = com.elrelio.logic.sys.utils.groupViewClick(*this, from = from, reportEvent = reportEvent, block = block)

fun Context?.checkLoginEV(
    from: String = "其他",
    loginPro: (() -> Unit)? = null,
    block: () -> Unit
) {
    // With a null context neither block nor login runs; the check happens immediately, not on
    // click.
    if (this == null) {
        return
    }
    if (SessionController.isLogin()) {
        block()
    } else {
        loginPro?.invoke()
        launchLogin(from)
    }
}

// Forms that pass the key, the view or the context as the first argument.
@JvmName("createSpKeyOf")
fun createSpKey(key: String, haveProjectKey: Boolean = true, haveUserId: Boolean = true): String =
    key.createSpKey(haveProjectKey, haveUserId)

@JvmName("checkLoginEVOf")
fun <T : View> checkLoginEV(
    view: T,
    from: String = "其他",
    loginPro: (() -> Unit)? = null,
    reportEvent: (() -> Unit)? = null,
    block: (T) -> Unit
) = view.checkLoginEV(from, loginPro, reportEvent, block)

@JvmName("checkLoginEVOf")
fun checkLoginEV(
    context: Context?,
    from: String = "其他",
    loginPro: (() -> Unit)? = null,
    block: () -> Unit
) = context.checkLoginEV(from, loginPro, block)
