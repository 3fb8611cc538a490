/*
 * Shows each difficulty option as a chip. Its text is the option name followed by the ratio, and
 * setStyle gives it the disabled, selected or normal look.
 */
package com.elrelio.logic.module.question.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Difficulty

class QuesSettingDifficultyAdapter :
    BaseQuickAdapter<Difficulty, BaseViewHolder>(R.layout.item_ques_setting) {

    override fun convert(viewHolder: BaseViewHolder, entity: Difficulty?) {
        entity ?: return

        viewHolder.itemView.findViewById<TextView>(R.id.ct_ques_name).apply {
            // Styling calls follow the second append, and the color is the theme color when chosen
            // and the prompt color otherwise.
            text = SpanUtils()
                    .append(entity.showName)
                    .append(" " + entity.ratioShow)
                    .setFontSize(13, true)
                    .setForegroundColor(
                        mContext.color(
                            if (entity.choiceFlag) R.color.mba_theme_normal_color else R.color.mba_prompt_text_color
                        )
                    )
                    .create()

            // The chip counts as enabled only when ratioNum is positive, and a null ratioNum
            // counts as 0. For example, ratioNum 0 shows the disabled look even if choiceFlag is
            // true.
            setStyle(entity.choiceFlag, (entity.ratioNum ?: 0) > 0)
        }

        // The click target is registered even for disabled chips, so the host has to check
        // ratioNum before it acts on a click.
        viewHolder.addOnClickListener(R.id.ct_ques_name)
    }
}
