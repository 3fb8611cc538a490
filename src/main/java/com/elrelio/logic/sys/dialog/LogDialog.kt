/*
 * Bottom sheet that shows a privacy-agreement link, the app version as a larger label line above
 * the smaller version name, and a button that closes the sheet. The privacy link opens the URL
 * from CommonUtils.privacyAgreement through MbaRouter.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.elneren.common.ext.color
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter

class LogDialog(context: Context) : BottomDialogLayer(context) {
    override fun initView() {
        requireView<TextView>(R.id.app_privacy).click {
            MbaRouter.routerWithUrl(CommonUtils.privacyAgreement())
        }
        requireView<TextView>(R.id.app_version).apply {
            // appendLine puts the label and the version name on separate lines. Each setFontSize
            // and setForegroundColor call styles the text appended just before it.
            text = SpanUtils().appendLine(context.getString(R.string.com_app_version))
                .setFontSize(16, true)
                .setForegroundColor(context.color(R.color.mba_primary_text_color))
                .append(AppUtils.getAppVersionName())
                .setFontSize(14, true)
                .setForegroundColor(context.color(R.color.mba_three_text_color))
                .create()
        }

        requireView<TextView>(R.id.btn_i_konw).click {
            dismiss()
        }
    }

    override fun getLayoutId() = R.layout.dialog_log
}
