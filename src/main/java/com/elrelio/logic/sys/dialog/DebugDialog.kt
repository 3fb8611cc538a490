/*
 * Builds a developer dialog that toggles build-config flags and opens a test page, and controls
 * the entry view that opens it. checkEnableDebugView hides that view outside debug builds and
 * otherwise makes a click on it call showDebugDialog. showDebugDialog inflates the layout and
 * binds each switch to its MbaBuildConfig getter and setter.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.mine.ui.TestMbaActivity
import com.elrelio.logic.sys.SessionController
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.ktx.doOnClick

fun Context?.showDebugDialog() {
    if (this == null) return
    AnyLayer.dialog(this)
        .contentView(R.layout.layout_debug)
        .backgroundDimDefault()
        .doOnClick(R.id.rl_device_info) {
        }
        .doOnClick(R.id.rl_test_page) {
            this@showDebugDialog.internalStartActivity(TestMbaActivity::class.java)
        }
        .bindData {
            it.getView<SwitchCompat>(R.id.sw_http_dns)?.let { switch ->
                switch.isChecked = MbaBuildConfig.isHttpDnsEnable()
                // The checked state is set before the listener is attached, so loading the current
                // value does not write it back to the config.
                switch.setOnCheckedChangeListener { _, isChecked ->
                    MbaBuildConfig.setHttpDnsEnable(isChecked)
                }
            }
            it.getView<SwitchCompat>(R.id.sw_hdprod_mode)?.let { switch ->
                switch.isChecked = MbaBuildConfig.isHDProd()
                // A click listener runs only on user taps, and by then the switch has already
                // toggled, so isChecked holds the new value. Switching environment also logs the
                // session out.
                switch.setOnClickListener {
                    MbaBuildConfig.setHDprodMode(switch.isChecked)
                    SessionController.logout()
                    toast("重启后生效")
                }
            }
            it.getView<SwitchCompat>(R.id.sw_debug_mode)?.let { switch ->
                switch.isChecked = MbaBuildConfig.isDebugMode()
                switch.setOnClickListener {
                    MbaBuildConfig.setDebugMode(switch.isChecked)
                    SessionController.logout()
                    toast("重启后生效")
                }
            }
        }
        .show()
}

/**
 * 仅在调试环境下显示调试入口，点击打开调试弹框
 */
fun View?.checkEnableDebugView() {
    if (this == null) return
    // Outside debug builds the view is hidden and gets no click handler, so it cannot open the
    // dialog.
    if (!MbaBuildConfig.debug()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        click {
            context.showDebugDialog()
        }
    }
}
