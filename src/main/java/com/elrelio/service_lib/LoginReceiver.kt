/*
 * Relays login-state notices from anywhere in the app to one Handler through a
 * LocalBroadcastManager. send broadcasts MBAService.ACTION_LOGIN_RECEIVER with a message and a
 * code, and a registered receiver turns each intent into a Handler Message. A receiver has to be
 * registered before send is called, because local broadcasts that no receiver matches are dropped.
 */
package com.elrelio.service_lib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * desc    : 处理登录失效通知
 */
class LoginReceiver(private val handler: Handler) : BroadcastReceiver() {

    companion object {
        const val PARAMS_MSG = "msg"
        const val PARAMS_CODE = "code"

        /**
         * 注册广播
         */
        fun register(localBroadcastManager: LocalBroadcastManager?, loginReceiver: LoginReceiver?) {
            // If either argument is null, registration silently does nothing.
            localBroadcastManager ?: return
            loginReceiver ?: return
            val intentFilter = IntentFilter(MBAService.ACTION_LOGIN_RECEIVER)
            localBroadcastManager.let {
                it.registerReceiver(loginReceiver, intentFilter)
            }
        }

        /**
         * 取消广播
         */
        fun unregister(localBroadcastManager: LocalBroadcastManager?, loginReceiver: LoginReceiver?) {
            // As with register, a null argument makes this a no-op.
            localBroadcastManager ?: return
            loginReceiver ?: return
            localBroadcastManager.let {
                it.unregisterReceiver(loginReceiver)
            }
        }

        /**
         * 发送广播
         */
        fun send(msg: String, code: Int) {
            // appContext is only set by MBAService.init, so before that call this sends nothing
            // and raises no error.
            MBAService.appContext?.let {
                LocalBroadcastManager.getInstance(it).sendBroadcast(Intent(MBAService.ACTION_LOGIN_RECEIVER).apply {
                    putExtra(PARAMS_MSG, msg)
                    putExtra(PARAMS_CODE, code)
                })
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The Message is obtained from handler, so sendToTarget delivers it to that same handler.
        val message = handler.obtainMessage()
        // A missing intent or missing extra yields an empty string, never null.
        val msg = intent?.getStringExtra(PARAMS_MSG) ?: ""
        // A missing code falls back to WHAT_LOGOUT, so an intent without a code, for example,
        // arrives as what = 401.
        val code = (intent?.getIntExtra(PARAMS_CODE, MBAService.WHAT_LOGOUT) ?: MBAService.WHAT_LOGOUT).toInt()
        message.what = code
        message.obj = msg
        message.sendToTarget()
    }
}
