/*
 * One teacher in a course card's teacher row: a round avatar over the teacher's name. The avatar
 * comes from a URL or from a drawable resource (the "more teachers" entry).
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.elneren.common.ext.getDp
import com.elneren.common.util.imageloader.ImageLoader

class TeacherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val avatar = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val name = TextView(context).apply {
        textSize = 11f
        setTextColor(0xFF666666.toInt())
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = 32.getDp()
        addView(avatar, LayoutParams(size, size))
        addView(name, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = 4.getDp() })
    }

    fun setTeacher(photo: String, teacherName: String?) {
        ImageLoader.circle(avatar, photo)
        name.text = teacherName
    }

    fun setTeacher(@DrawableRes photo: Int, teacherName: String?) {
        ImageLoader.circle(avatar, photo)
        name.text = teacherName
    }
}
