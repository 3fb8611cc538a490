/*
 * Lays out image items in a wrapping flex container, each inflated from itemLayout and tracked by
 * an integer key in mapItemViewCache. A registered ImageItemInterface fills each ViewHolder
 * through onBindItemView and hears about preview clicks, deletes and renumbering. A delete removes
 * the view and its cache entry, then updateItemKey packs the remaining keys into a consecutive run
 * from START_INDEX. Set the listener before adding items, because holders are built and cached
 * only while one is present.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImageAny
import com.elrelio.logic.R
import java.io.File

class ImageSelectorBoxLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FlexboxLayout(context, attrs) {

    /**
     * First key used by addImagePaths by default and by updateItemKey when renumbering.
     */
    private val START_INDEX = 1

    /**
     * 当前展示子View键值映射集合
     */
    private val mapItemViewCache = HashMap<Int, ViewHolder>()

    /**
     * 每一条子View布局 默认 0
     */
    private var itemLayout = 0

    /**
     * 是否启用 图片预览功能
     */
    private var enablePreview = false

    /**
     * 是否启用 追加新的ITEM
     */
    private var enableAppend = false

    /**
     * 间隔大小 默认 8px
     */
    private var itemSpaceDp: Float = 8f

    /**
     * 最大数量限制 默认 3
     */
    @Suppress("PropertyName")
    private var MAX_COUNT = 3

    /**
     * Each default is the field's initial value; getDimension returns pixels, so the 8f default
     * spacing is also used as pixels.
     */
    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.ImageSelectorBoxLayout, 0, 0
        ).apply {
            itemLayout = getResourceId(R.styleable.ImageSelectorBoxLayout_itemLayout, itemLayout)
            MAX_COUNT = getInt(R.styleable.ImageSelectorBoxLayout_maxCount, MAX_COUNT)
            enablePreview =
                getBoolean(R.styleable.ImageSelectorBoxLayout_enablePreview, enablePreview)
            enableAppend = getBoolean(R.styleable.ImageSelectorBoxLayout_enableAppend, enableAppend)
            itemSpaceDp = getDimension(R.styleable.ImageSelectorBoxLayout_itemSpaceDp, itemSpaceDp)
            recycle()
        }
    }

    /**
     * 新增一张图片
     */
    fun addImagePath(key: Int, any: Any) {
        createItemView(key, any)
    }

    /**
     * 批量新增图片
     */
    fun addImagePaths(
        anys: List<Any>,
        startIndex: Int = START_INDEX
    ) {
        // Keys are list position plus startIndex, so two items with the default start get keys 1
        // and 2.
        anys.forEachIndexed { index: Int, item ->
            addImagePath(index + startIndex, item)
        }
    }

    /**
     * 单个图片子布局观察器
     */
    private var itemInterface: ImageItemInterface? = null
    fun setItemInterface(itemInterface: ImageItemInterface) {
        this.itemInterface = itemInterface
    }


    /**
     * 创建ITEM 布局
     */
    private fun createItemView(index: Int, anyPath: Any) {
        if (itemLayout != 0) {
            // When the key is already held and a listener is present, the existing holder is
            // rebound to the new image and no view is inflated.
            if (mapItemViewCache.containsKey(index) && itemInterface != null) {
                itemInterface!!.onBindItemView(anyPath, mapItemViewCache[index]!!)
                return
            }
            val itemView = LayoutInflater.from(context).inflate(itemLayout, null)
            addView(
                itemView, LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                )
            )
            val marginEnd = itemSpaceDp.toInt()
            // Start, top and bottom margins are read back from the params just given to addView,
            // so only the end margin takes the spacing.
            val marginStart = (itemView?.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
            val marginTop = (itemView?.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            val marginBottom = (itemView?.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
            itemView?.let {
                (it.layoutParams as LayoutParams).apply {
                    setMargins(marginStart, marginTop, marginEnd, marginBottom)
                    it.layoutParams = this
                }
            }
            // Without a listener the view is still shown, but it gets no holder, no click handling
            // and no cache entry, so it cannot be rebound or renumbered.
            itemInterface?.run {
                val viewHolder = ViewHolder(index, itemView)
                if (enablePreview) {
                    //支持预览
                    viewHolder.onItemViewClick()
                }
                onBindItemView(anyPath, viewHolder)
                mapItemViewCache[index] = viewHolder
            }
        }
    }

    /**
     * 更新键值位置
     */
    fun updateItemKey() {
        var startIndex = START_INDEX
        val mapBlank: HashMap<Int, ViewHolder> = HashMap()
        //取出最新键值
        mapItemViewCache.keys.sorted().forEach {
            val viewHolder = mapItemViewCache[it]
            if (viewHolder != null) {
                mapBlank[startIndex] = viewHolder
                // A holder is renumbered and reported only when its stored key matches its map
                // key; onUpdateIndex also fires when the number does not change, such as key 1
                // staying 1.
                if (it == viewHolder.key) {
                    viewHolder.key = startIndex
                    itemInterface?.onUpdateIndex(startIndex, viewHolder)
                }
                startIndex++
            }
        }
        mapItemViewCache.clear()
        mapItemViewCache.putAll(mapBlank)
    }

    interface ImageItemInterface {
        fun onBindItemView(anyPath: Any, viewHolder: ViewHolder)

        //图片预览
        fun onPreView(key: Int) {}

        //图片删除
        fun onDeleteItem(key: Int) {}

        //图片位置更新
        fun onUpdateIndex(key: Int, viewHolder: ViewHolder) {}
    }

    inner class ViewHolder(var key: Int, val itemView: View) {
        fun setImageView(resId: Int, any: Any): ViewHolder {
            val imageView = itemView.findViewById<ImageView>(resId)
            // A File is decoded in full to a bitmap, an Int is taken as a drawable resource id, a
            // Uri goes to the view directly, and anything else goes to loadImageAny.
            when (any) {
                is File -> {
                    imageView.setImageBitmap(
                        BitmapFactory.decodeFile(
                            any.absolutePath
                        )
                    )
                }
                is Int -> {
                    imageView.setImageResource(any)
                }
                is Uri -> {
                    imageView.setImageURI(any)
                }
                else -> {
                    imageView.loadImageAny(any, false)
                }
            }
            return this
        }

        fun setTextView(resId: Int, msg: String): ViewHolder {
            val textView = itemView.findViewById<TextView>(resId)
            textView.text = msg
            return this
        }

        fun addDeleteViewClick(resId: Int): ViewHolder {
            itemView.findViewById<View>(resId).let {
                // The key is read at click time, so it reflects the latest renumbering; the
                // listener gets the deleted key before the others are renumbered.
                it.click {
                    this@ImageSelectorBoxLayout.removeView(itemView)
                    mapItemViewCache.remove(key)
                    itemInterface?.onDeleteItem(key)
                    updateItemKey()
                }
            }
            return this
        }

        fun onItemViewClick() {
            // The key is also read at click time, so a preview reports the item's current
            // position.
            itemView.click {
                itemInterface?.onPreView(key = key)
            }
        }
    }
}
