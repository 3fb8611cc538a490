/*
 * PagerAdapter that shows one zoomable image for each string in data, loaded through ImageLoader.
 * Pages the pager removes are parked in a queue and reused for later pages. Each view serves as
 * both the page and the key object the pager tracks.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.common.ui.PinchImageView

import java.util.LinkedList

class ImagePreviewAdapter(
    private val context: Context,
    private val useCache: Boolean,
    private val data: List<String>,
    private var onImageLongClick: ((String, Int) -> Boolean)? = null,
    private var onImageClick: ((String, Int) -> Unit)? = null,
) : PagerAdapter() {

    /**
     * destroyItem puts views here and instantiateItem takes the oldest first, e.g. page 0's view
     * can serve page 3 after page 0 is dropped.
     */
    private val viewCache = LinkedList<PinchImageView>()

    override fun getCount(): Int = data.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = if (viewCache.size > 0) {
            viewCache.remove().apply {
                reset()
            }
        } else {
            PinchImageView(context)
        }
        view.setOnLongClickListener {
            // Without a callback the long click returns false, so it is not consumed.
            onImageLongClick?.invoke(data[position], position) ?: false
        }
        view.setOnClickListener {
            onImageClick?.invoke(data[position], position)
        }
        ImageLoader.image(view, data[position], useCache = useCache) { drawable ->
            view.setImageDrawable(drawable)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as PinchImageView
        container.removeView(view)
        viewCache.add(view)
    }

    /**
     * Runs each time the pager marks a page as current, and reloads that page's image every time.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as PinchImageView
        ImageLoader.image(view, data[position], useCache = useCache) { drawable ->
            view.setImageDrawable(drawable)
        }
    }
}
