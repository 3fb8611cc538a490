/*
 * Shows picked photos in a RecyclerView grid and keeps a trailing add tile in the same adapter
 * list as the String or Uri photos; the add tile is stored as a drawable resource Int. Attribute
 * values set the limit, columns, tile image and modes before initView builds the grid. Every
 * change to the data then goes through refresh, which appends the add tile while there is room.
 * Clicks are routed to onAddClick, onItemClick or onItemRemove, and filePath returns only the
 * String entries.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R

class PhotoSelectorView : LinearLayout {

    var onItemClick: ((position: Int) -> Unit)? = null

    var onItemRemove: ((position: Int) -> Unit)? = null

    var onAddClick: (() -> Unit)? = null

    private var photoLimit = 4

    private var photoSpanCount = 4

    val recyclerView = RecyclerView(context)

    /**
     * Holds mixed items: String or Uri photos, plus at most one Int add tile at the end.
     */
    private val photoAdapter = PhotoAdapter(null)

    private var photoAddSrc = R.drawable.ic_feedback_img_add

    private var showPhotoPosition = false

    /**
     * When true, refresh never adds the add tile and the delete buttons stay hidden.
     */
    private var previewMode = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        // Attributes are read by index into the PhotoSelectorView styleable array, and each
        // default matches the field's initial value.
        val attrList =
            context.obtainStyledAttributes(attrs, R.styleable.PhotoSelectorView)
        photoLimit = attrList.getInt(1, 4)
        photoSpanCount = attrList.getInt(5, 4)
        showPhotoPosition = attrList.getBoolean(3, false)
        photoAddSrc = attrList.getResourceId(
            0,
            R.drawable.ic_feedback_img_add
        )
        previewMode = attrList.getBoolean(2, false)

        attrList.recycle()
        initView()
    }

    /**
     * 初始化控件参数
     */
    private fun initView() {
        orientation = HORIZONTAL
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        val spacing = getDp(8)
        // The third argument is GridLayoutManager's orientation, which is RecyclerView.VERTICAL.
        recyclerView.layoutManager = GridLayoutManager(context, photoSpanCount, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(
            GridSpaceItemDecoration(
                spacing = spacing
            )
        )
        recyclerView.adapter = photoAdapter
        recyclerView.overScrollMode = OVER_SCROLL_NEVER
        addView(recyclerView, params)

        // This runs before the listeners are set, so an empty grid already shows the add tile.
        refresh()

        photoAdapter.setOnItemChildClickListener { _, view, position ->
            if (view != null && view.id == R.id.iv_photo_del) {
                // The item is removed first, so the callback gets the position it held. refresh
                // then brings the add tile back: with limit 4, four photos drop to three and gain
                // the tile.
                photoAdapter.remove(position)
                onItemRemove?.invoke(position)
                refresh()
            }
        }
        photoAdapter.setOnItemClickListener { _, _, position ->
            if (photoAdapter.isAddBtn(position)) {
                onAddClick?.invoke()
            } else {
                onItemClick?.invoke(position)
            }
        }
    }

    /**
     * 提供图片给photo view
     */
    fun provideImagePath(paths: List<String>?) {
        // The paths are copied into a new mutable list. Because refresh runs afterwards, the add
        // tile is appended when fewer than photoLimit paths arrive.
        photoAdapter.setNewData(paths?.toMutableList<Any>())
        refresh()
    }

    /**
     * 刷新列表
     */
    private fun refresh() {
        // With limit 4, an empty list gets just the tile, three photos get three plus the tile,
        // and four photos get no tile. The last-item check stops a second tile from being added
        // when refresh runs again.
        if (!previewMode) {
            val list = photoAdapter.data
            if (list.size < photoLimit && list.size > 0) {
                if (list.last() !is Int) {
                    photoAdapter.addData(photoAddSrc)
                }
            } else if (list.size == 0) {
                photoAdapter.addData(photoAddSrc)
            }
        }
    }

    /**
     * 返回图片路径
     */
    fun filePath(): List<String> {
        // Uri items and the Int add tile are dropped, so only String paths are returned.
        return photoAdapter.data.filterIsInstance<String>()
    }


    inner class PhotoAdapter(path: List<Any>?) :
        BaseQuickAdapter<Any, BaseViewHolder>(R.layout.layout_photo_selector_item, path) {

        /**
         * Each item is drawn according to its type, and any other type sets no image.
         */
        override fun convert(helper: BaseViewHolder, item: Any?) {
            val photoImageView = helper.getView<CoverView>(R.id.iv_photo_preview)
            if (item != null) {
                when (item) {
                    is String -> {
                        ImageLoader.icon(photoImageView, item)
                    }
                    is Int -> {
                        helper.setImageResource(
                            R.id.iv_photo_preview,
                            item
                        )
                    }
                    is Uri -> {
                        ImageLoader.icon(photoImageView, item)
                    }
                }

                if (previewMode) {
                    helper.setVisible(R.id.iv_photo_del, false)
                }else{
                    helper.addOnClickListener(R.id.iv_photo_del)
                    // The delete button is wired and shown on every tile except the add tile.
                    helper.setVisible(R.id.iv_photo_del, !isAddBtn(helper.absoluteAdapterPosition))
                }

                helper.setGone(
                    R.id.tv_photo_position,
                    showPhotoPosition && !isAddBtn(helper.absoluteAdapterPosition)
                )
                // The label counts from one, so the first tile reads 第1张. It is visible only when
                // showPhotoPosition is set and the tile is not the add tile.
                helper.setText(R.id.tv_photo_position, "第${helper.absoluteAdapterPosition + 1}张")
            }
        }

        fun isAddBtn(position: Int): Boolean {
            // The add tile is recognized only as an Int in the last slot of a list no longer than
            // photoLimit + 1. With limit 4, three photos plus the tile give size 4, and index 3
            // matches.
            return position == data.lastIndex && (data.size < photoLimit + 1) && data[position] is Int
        }

    }

}
