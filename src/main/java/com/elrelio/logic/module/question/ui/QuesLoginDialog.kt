/*
 * Prompts the user to log in through a rounded dialog laid over an activity, depending on the
 * session state. The layout is set at construction, while backgrounds and click handlers are bound
 * in onCreate, after the content view exists. Both the login button and the close icon end by
 * dismissing the dialog.
 */
package com.elrelio.logic.module.question.ui

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.utils.checkLoginEV
import per.goweii.anylayer.dialog.DialogLayer

class QuesLoginDialog(private val activity: Activity) : DialogLayer(activity) {
    init {
        backgroundDimDefault()
        contentView(R.layout.dialog_ques_login)
    }

    override fun onCreate() {
        super.onCreate()
        // contentView is nullable, so when it is absent no styling or listeners are bound.
        contentView?.run {
            val flRoot = findViewById<FrameLayout>(R.id.fl_root)
            val shapeBuilder = ShapeBuilder()
            shapeBuilder.corner(12f)
            shapeBuilder.solid(R.color.colorWhite)
            flRoot.background = shapeBuilder.build()

            val tvLogin = findViewById<TextView>(R.id.tv_login)
            val shapeBuilder2 = ShapeBuilder()
            shapeBuilder2.corner(27f)
            shapeBuilder2.solid(R.color.colorTheme)
            tvLogin.background = shapeBuilder2.build()
            tvLogin.click {
                activity.checkLoginEV("题库页") {

                }
                dismiss()
            }

            val icClose = findViewById<ImageView>(R.id.ic_close)
            icClose.click {
                dismiss()
            }

        }
    }

    /**
     * Shows the dialog only when no session is logged in; for a logged-in user, haveLogin runs at
     * once and no dialog appears.
     */
    fun show(haveLogin: () -> Unit) {
        if (!SessionController.isLogin()) {
            show()
            return
        } else {
            haveLogin()
        }
    }
}
