/*
 * A popup that drops from the top and shows course types in a four-column grid of check boxes.
 * Before it is shown, the caller sets the data, the checked id and the anchor view. onCreate
 * builds the adapter from that data and anchors the popup to tagView. Tapping an item closes the
 * popup and reports the item's id through onClickListener.
 */
package com.elrelio.logic.module.study.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseType
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

internal class CourseFilterPopup(context: Context) : PopupLayer(context) {
    var onClickListener: ((checkTypeId: Int) -> Unit)? = null

    private var adapter: BaseQuickAdapter<CourseType, *>? = null
    /**
     * This is read only once, when onCreate builds the adapter, so setNewData must be called
     * before the popup is created.
     */
    private var adapterData: List<CourseType>? = null
    internal var checkTypeId: Int = 0
    /**
     * The anchor view the popup is positioned against; if it is null, setTarget is never called.
     */
    private var tagView: View? = null
    private var colorStr:String = "#FFFFFF"

    init {

        // The popup is laid out vertically relative to its target, uses the default dimmed
        // background, and slides in and out from the top.
        contentView(R.layout.popup_course_filter)
            .direction(PopupLayer.Align.Direction.VERTICAL)
            .backgroundDimDefault()
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createTopInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createTopOutAnim(target)
                }
            })
    }

    override fun onCreate() {
        super.onCreate()
        contentView?.apply {
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            adapter = object : BaseQuickAdapter<CourseType, BaseViewHolder>(
                R.layout.rv_item_study_course_filter,
                adapterData
            ) {
                override fun convert(helper: BaseViewHolder, item: CourseType) {
                    helper.itemView.findViewById<CheckBox>(R.id.rv_item_mine_course_filter_cb_name)
                        .let { checkBox ->
                            checkBox.isChecked = checkTypeId == item.id

                            checkBox.text = if (item.name.length == 2) {
                                //两个字的名称中间加空格
                                "${item.name.first()} ${item.name.last()}"
                            } else {
                                item.name
                            }

                        }
                }

            }.apply {
                setOnItemClickListener { _, _, position ->
                    //点击item后关闭弹窗
                    this@CourseFilterPopup.dismiss()
                    // The popup is dismissed first and the listener is called afterwards. If
                    // getItem returns null, 0 is reported.
                    this@CourseFilterPopup.onClickListener?.invoke(
                        getItem(position)?.id ?: 0
                    )
                }
            }

            findViewById<RecyclerView>(R.id.dialog_mine_course_filter_rv).apply {
                layoutManager = GridLayoutManager(context, 4)
                adapter = this@CourseFilterPopup.adapter
            }
        }

        tagView?.let {
            viewHolder?.setTarget(it)
        }
    }

    fun setBgColor(colorStr: String) {
        this.colorStr = colorStr
    }

    fun setNewData(data: List<CourseType>) = apply {
        this.adapterData = data
    }

    /**
     * A null id becomes 0, the same value as "nothing selected".
     */
    fun checkTypeId(integer: Int?) = apply {
        this.checkTypeId = integer ?: 0
    }

    fun setTagView(view: View) = apply {
        this.tagView = view
    }

}
