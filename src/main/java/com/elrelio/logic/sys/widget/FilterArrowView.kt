/*
 * A compact filter control: a bold label followed by an arrow that, when tapped, opens a popup
 * list anchored below the view. The popup and its RecyclerView are built on the first show and
 * share filterAdapter, whose selected index drives both the label text and the selection callback.
 * Showing the popup rotates the arrow and switches to theme colours, and dismissing it reverses
 * both. Callers configure the control through chained setDefaultText and setFilterData calls and
 * register doOnSelect before the user picks an item.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.util.click
import com.elrelio.logic.R
import kotlin.LazyThreadSafetyMode
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.doBeforeDismiss
import per.goweii.anylayer.ktx.doOnShow
import per.goweii.anylayer.popup.PopupLayer

class FilterArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Label restored when position 0 is picked; it stays empty until setDefaultText runs.
     */
    private var defaultText: String = ""
    private val textView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textSize = 14f
            setTypeface(typeface, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = 4.dp
            }
        }
    }
    private val imageView: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        ImageView(context).apply {
            setImageResource(R.drawable.iv_black_arrow_down)
        }
    }
    private val filterAdapter: FilterArrowAdapter by lazy(LazyThreadSafetyMode.NONE) { FilterArrowAdapter() }
    private var onSelectListener: ((Int, FilterBean) -> Unit)? = null
    /**
     * Created on the first click, so onInitialize wires the list and its click handler only once;
     * the popup is anchored to this view, 6dp below it.
     */
    private val popupWindow: Layer by lazy(LazyThreadSafetyMode.NONE) {
        AnyLayer.popup(this).offsetYdp(6f)
            .vertical(PopupLayer.Align.Vertical.BELOW)
            .backgroundDimDefault()
            .outsideTouchedToDismiss(true).contentView(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_filter_arrow,
                    null
                )
            )
            .onInitialize { layer ->
                layer.getView<RecyclerView>(R.id.rv)?.let {
                    it.layoutManager = LinearLayoutManager(context)
                    filterAdapter.setOnItemClickListener { _, _, position ->
                        if (filterAdapter.selectIndex == position) {
                            return@setOnItemClickListener
                        }
                        filterAdapter.selectIndex = position


                        // Position 0 always shows defaultText instead of that row's name: picking
                        // position 2 shows item 2's name, and then picking 0 restores the default
                        // label.
                        if (filterAdapter.selectIndex == 0) {
                            textView.text = defaultText
                        } else {
                            textView.text = filterAdapter.getItem(position)?.name
                        }
                        // The listener fires only when getItem returns an item, but the dismiss
                        // below runs either way.
                        filterAdapter.getItem(position)?.let { item ->
                            onSelectListener?.invoke(position, item)
                        }
                        layer.dismiss()
                    }
                    it.adapter = filterAdapter
                }
            }.doOnShow {
                imageView.animate().rotation(180f).setDuration(200).start()
                setSelectTheme()
            }.doBeforeDismiss {
                // Colours are reset as dismissal starts, mirroring doOnShow, so the control looks
                // unselected while the popup closes.
                setTheme()
                imageView.animate().rotation(0f).setDuration(200).start()
            }

    }

    init {
        // Accessing the lazy views here creates them, so every setter below can rely on them
        // existing.
        addView(textView)
        addView(imageView)
        background = ContextCompat.getDrawable(context, R.drawable.shape_round_corner_f6f8fa)
        setTheme()
        setVerticalGravity(Gravity.CENTER_VERTICAL)
        setPadding(10.dp, 6.dp, 10.dp, 6.dp)
        click {
            popupWindow.show()
        }
    }

    private fun setTheme() {
        textView.setTextColor(color(context, R.color.mba_primary_text_color))
        imageView.imageTintList =
            ContextCompat.getColorStateList(context, R.color.mba_primary_text_color)
    }

    private fun setSelectTheme() {
        textView.setTextColor(color(context, R.color.mba_theme_normal_color))
        imageView.imageTintList =
            ContextCompat.getColorStateList(context, R.color.mba_theme_normal_color)
    }

    /**
     * Sets both the visible label and the fallback used for position 0, and returns this for
     * chaining.
     */
    fun setDefaultText(text: String): FilterArrowView {
        textView.text = text
        defaultText = text
        return this
    }

    /**
     * Only the adapter's selection changes here; the label keeps whatever setDefaultText last set.
     */
    fun setFilterData(data: MutableList<FilterBean>, selectIndex: Int = 0): FilterArrowView {
        filterAdapter.setNewData(data, selectIndex)
        return this@FilterArrowView
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun doOnSelect(onSelectListener: (Int, FilterBean) -> Unit) {
        this.onSelectListener = onSelectListener
    }

}
