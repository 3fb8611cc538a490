/*
 * Binds Correct items into list rows showing the task name, a deadline line and a status tag whose
 * text, colour and background depend on pgStatus. The two tag backgrounds are built once and
 * reused on every bind. Because holders are recycled, each branch of convert sets every tag
 * property it uses. Attaching to a RecyclerView also installs a vertical linear layout manager.
 */
package com.elrelio.logic.module.correct.adapter

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Correct

class CorrectAdapter : BaseQuickAdapter<Correct, BaseViewHolder>(R.layout.item_correct) {

    /**
     * Created once in init and shared by all rows rather than rebuilt per bind.
     */
    private val yetCorrectBg: Drawable
    private val waitCorrectBg: Drawable

    init {
        yetCorrectBg = ShapeBuilder()
            .corner(4f)
            .solid("#1AFF2067").build()
        waitCorrectBg = ShapeBuilder()
            .corner(4f)
            .solid(R.color.colorPrimaryA10).build()
    }

    override fun convert(viewHolder: BaseViewHolder, item: Correct?) {
        // A null item leaves the recycled row exactly as it was last bound.
        item ?: return
        viewHolder.setText(R.id.tv_topic_title, item.taskName)
        // endTaskTime is inserted into the localized template as its first format argument.
        val time = String.format(
            mContext.getString(R.string.ques_topic_submit_expired_time),
            item.endTaskTime
        )
        viewHolder.setText(R.id.tv_submit_time, time)
        val statusTag = viewHolder.getView<TextView>(R.id.tv_status_tag)
        // Status 1 shows the waiting tag and status 2 the corrected tag; any other value, for
        // example 0, hides the tag.
        when (item.pgStatus) {
            1 -> {
                statusTag.visible()
                statusTag.background = waitCorrectBg
                statusTag.text = mContext.getString(R.string.ques_wait_correct)
                statusTag.setTextColor(statusTag.context.color(R.color.colorPrimary))
            }
            2 -> {
                statusTag.visible()
                statusTag.background = yetCorrectBg
                statusTag.text = mContext.getString(R.string.ques_yet_correct)
                statusTag.setTextColor(statusTag.context.color(R.color.colorDotBg))
            }
            else -> {
                // Hiding here also clears a tag left visible by a recycled holder.
                statusTag.gone()
            }
        }
    }

    /**
     * Replaces any layout manager the host set, forcing a vertical list whenever this adapter
     * attaches.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
    }
}
