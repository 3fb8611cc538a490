/*
 * Renders study-plan sections as rows of a single item type and sends taps to routes. taskSection
 * fills the feature tag, the title and the action button style from the finish and live flags. It
 * then writes the subtitle through a helper chosen by section kind and toggles visibility for the
 * live and not-updated states. Last, it derives the divider from the visibility and text those
 * steps leave behind, so the order of these steps matters. Row taps go to MbaRouter, or, for
 * papers, to onPaperClick, which receives the route together with a function that performs the
 * navigation.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_SECTION
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.Taskd

class OptionTaskV3Adapter :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null),
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {

    /**
     * Called only from the callback passed to routerWithUrl, and only for training camp, datum or
     * mock exam sections.
     */
    var onTaskClick: ((Section) -> Unit)? = null
    /**
     * Receives the section route path and a function that routes to it, so the host decides
     * whether to navigate; while null, paper taps do nothing.
     */
    var onPaperClick: ((String, () -> Unit) -> Unit)? = null

    init {
        // 19：小节条目类型
        addItemType(19, R.layout.item_insist_today_task_section)
        setOnItemChildClickListener(this)
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            // Items that are not a Section are skipped, leaving the recycled row showing whatever
            // it was last bound to.
            19 -> taskSection(helper, item as? Section ?: return)
        }

    }

    private fun taskSection(viewHolder: BaseViewHolder, item: Section) {
        // Registering these ids makes BaseQuickAdapter forward their taps to onItemChildClick,
        // which init registered as the listener.
        viewHolder.addOnClickListener(
            R.id.fl_task_section_play,
            R.id.layout_live,
            R.id.btn_section_action,
            R.id.item_bg
        )
        val mView: View = viewHolder.itemView
        val tv_tag = mView.findViewById<TextView>(R.id.tv_tag)

        // 后端返回的tag数据，颜色缺省时为透明
        val featureTag = item.sectionFeature
        if (featureTag == null) {
            tv_tag.visibility = View.GONE
        } else {
            tv_tag.visibility = View.VISIBLE
            tv_tag.text = featureTag.featureDesc
            // A missing color falls back to zero alpha, so the text is drawn transparent;
            // Color.parseColor throws on a malformed string from the backend.
            tv_tag.setTextColor(Color.parseColor(featureTag.featureFontColor ?: "#00000000"))

            val tagBg = ShapeBuilder().apply {
                corner(4f)
                solid(featureTag.featureBgColor ?: "#00000000")
            }
            tv_tag.background = tagBg.build()
        }


        mView.findViewById<TextView>(R.id.tv_course_name).text = item.title

        val btnAction = mView.findViewById<TextView>(R.id.btn_section_action)
        // Each branch sets text, text color and background, because recycled rows would otherwise
        // keep a previous section's styling. Finished gives done, live and running gives watch,
        // live not started gives a flat to-do, and anything else gives a themed to-do.
        if (item.isFinish) {
            //完成
            btnAction.setTextColor(Color.parseColor("#FF808080"))
            val btnBg = ShapeBuilder().apply {
                corner(27f)
                solid("#FFEDEFF2")
            }
            btnAction.background = btnBg.build()
            btnAction.text = mContext.getString(R.string.study_insist_done)
        } else {
            //未完成
            btnAction.text =
                if (item.isLive) {
                    //直播
                    if (item.isLiving) {
                        //直播中
                        val btnBg = ShapeBuilder().apply {
                            corner(27f)
                            solid("#FFE8EFFF")
                            stroke("#FFC4D6FF", 0.5f)
                        }
                        btnAction.background = btnBg.build()
                        btnAction.setTextColor(mContext.color(R.color.colorTheme))
                        mContext.getString(R.string.study_insist_watch)
                    } else {
                        //未到直播时间
                        btnAction.setTextColor(Color.parseColor("#FF808080"))
                        val btnBg = ShapeBuilder().apply {
                            corner(27f)
                            solid("#FFEDEFF2")
                        }
                        btnAction.background = btnBg.build()
                        mContext.getString(R.string.study_insist_to_do)
                    }
                } else {
                    val btnBg = ShapeBuilder().apply {
                        corner(27f)
                        solid("#FFE8EFFF")
                        stroke("#FFC4D6FF", 0.5f)
                    }
                    btnAction.background = btnBg.build()
                    btnAction.setTextColor(mContext.color(R.color.colorTheme))
                    mContext.getString(R.string.study_insist_to_do)
                }
        }

        when {
            item.isVod -> convertSectionVodItem(viewHolder, item)
            item.isQues || item.isPaper -> convertSectionQuestion(viewHolder, item)
            else -> convertSectionOtherItem(viewHolder, item)
        }
        //直播tag
        if (item.isLive) {
            if (item.isLiving) {
                visible(mView.findViewById(R.id.layout_live))
                gone(mView.findViewById(R.id.tv_section_content))
            } else {
                gone(mView.findViewById(R.id.layout_live))
                visible(mView.findViewById(R.id.tv_section_content))
            }
            gone(mView.findViewById(R.id.tv_section_not_update))
            visible(mView.findViewById(R.id.btn_section_action))
            visible(mView.findViewById(R.id.tv_section_tag))
        } else {
            gone(mView.findViewById(R.id.layout_live))
            if (item.notUpdate()) {
                visible(mView.findViewById(R.id.tv_section_not_update))
                gone(mView.findViewById(R.id.btn_section_action))
                gone(mView.findViewById(R.id.tv_section_tag))
                gone(mView.findViewById(R.id.tv_section_content))
            } else {
                gone(mView.findViewById(R.id.tv_section_not_update))
                visible(mView.findViewById(R.id.btn_section_action))
                visible(mView.findViewById(R.id.tv_section_tag))
                visible(mView.findViewById(R.id.tv_section_content))
            }
        }

        //根据是否有内容调整分割线
        val viewTop = mView.findViewById<View>(R.id.view_top)
        val tv_section_content = mView.findViewById<TextView>(R.id.tv_section_content)
        // Reads the visibility set just above; for example, a running live section has its
        // subtitle gone, so the divider is hidden even when the text is non-blank.
        val isContent = (tv_section_content.visibility == View.VISIBLE)
                && mView.findViewById<TextView>(R.id.tv_section_content).text.isNullOrBlank().not()
        viewTop.visibility = if (isContent) View.VISIBLE else View.GONE
    }

    /**
     * 处理普通小节
     */
    private fun convertSectionOtherItem(helper: BaseViewHolder, item: Section) {
        helper.setText(R.id.tv_section_tag, item.sectionTypeName)
        helper.setText(R.id.tv_section_content, item.subHeadFirst)
    }

    /**
     * 处理试题
     */
    private fun convertSectionQuestion(helper: BaseViewHolder, item: Section) {
        helper.setText(R.id.tv_section_tag, item.sectionTypeName)
        helper.setText(R.id.tv_section_content, item.subHeadFirst)
    }

    /**
     * 处理视频
     */
    private fun convertSectionVodItem(helper: BaseViewHolder, item: Section) {
        helper.setText(R.id.tv_section_tag, item.sectionTypeName)

        // For example, a total of "10:00" with an unfinished play record of "03:20" shows
        // "03:20/10:00", while an empty record shows just "10:00". A finished section shows
        // subHeadFirst instead, and missing video info leaves the total as "".
        var vodTime = item.videoInfo?.timeLongName ?: ""
        if (item.isFinish)
            vodTime = item.subHeadFirst
        else item.videoRecord?.also {
            if (it.playTimeLongName.isNotEmpty()) {
                vodTime = "${it.playTimeLongName}/${vodTime}"
            }
        }
        helper.setText(R.id.tv_section_content, vodTime)
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            // Handled the same way as a tap on the row itself.
            R.id.fl_task_section_play, R.id.layout_live, R.id.btn_section_action, R.id.item_bg -> {
                onItemClick(adapter, view, position)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Rejects other view types and non-Section items before any cast result is used.
        if (getItemViewType(position) != ITEM_TYPE_LEVEL_SECTION) return
        val item = getItem(position) as? Section ?: return
        if (item.isPaper){
            // The paper route is not opened here; it opens only if the host invokes the supplied
            // function.
            onPaperClick?.invoke(item.sectionRoutePath) {
                MbaRouter.routerWithUrl(item.sectionRoutePath)
            }
        }else {
            // The trailing lambda goes to MbaRouter.routerWithUrl, which determines when it runs.
            MbaRouter.routerWithUrl(item.sectionRoutePath) {
                if (item.isTrainingCamp || item.isDatum || item.isMockExam) {
                    onTaskClick?.invoke(item)
                }
            }
        }
    }

}
