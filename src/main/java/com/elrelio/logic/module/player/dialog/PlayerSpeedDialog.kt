/*
 * Offers playback speed choices, reading each option's speed from the tag of a TextView child.
 * display stores the current speed and then shows the dialog. initView colors and wires every
 * TextView child, and a tap forwards the parsed speed to the dialog interface and dismisses.
 */
package com.elrelio.logic.module.player.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.logic.R

class PlayerSpeedDialog(context: Context, impl: PlayerDialogInterface): PlayerDialog(context, impl){
    private var curSeep:Float =  1.0f

    override fun getLayoutId(): Int = R.layout.mba_player_speed_dialog

    override fun initView() {
        val c = getContentView()
        if (c != null){
            (c as? LinearLayout)?.let {
                it.forEach { v->
                    when(v){
                        is TextView -> {
                            v.curStyle().click {
                                // Each TextView child must carry a tag whose string parses as a
                                // Float, for example "1.5" giving 1.5f; otherwise toFloat throws.
                                val speed: Float = v.tag.toString().toFloat()
                                getImpl().onChangeSpeed(speed)
                                dismiss()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun display(any: Any?) {
        // The argument must be a non-null Float, or the cast throws.
        curSeep = any as Float
        show()
    }

    private fun  TextView.curStyle(): TextView{
        val c = this.context
        val speed: Float = tag.toString().toFloat()
        // This is an exact Float comparison: with the default curSeep of 1.0f, tag "1.0" gets the
        // theme color and every other option turns white.
        if (speed == curSeep){
            setTextColor(
                c.color(
                    R.color.mba_theme_normal_color
                )
            )
        }else{
            setTextColor(
                c.color(
                    R.color.colorWhite
                )
            )
        }
        return this
    }
}
