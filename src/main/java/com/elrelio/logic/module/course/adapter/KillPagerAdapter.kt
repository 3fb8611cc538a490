/*
 * Shows flash-sale SKUs in an endless, looping ViewPager that has an indicator tab per item. The
 * outer IndicatorViewPagerAdapter supplies one tab view per SKU and hands the pager its inner
 * PagerAdapter. The inner adapter reports a huge count and folds each pager position back onto the
 * real list with a modulo. setData replaces the list and refreshes both adapters. Clicks on a page
 * are forwarded to the registered OnItemClickListener with that page's SKU.
 */
package com.elrelio.logic.module.course.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.elneren.common.util.click
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SeckillSku
import com.shizhefei.view.indicator.IndicatorViewPager

class KillPagerAdapter(val context: Context) : IndicatorViewPager.IndicatorViewPagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val datas: MutableList<SeckillSku> = mutableListOf()

    private var onItemClickListener: OnItemClickListener? = null

    fun getData(): List<SeckillSku> = datas

    /**
     * Returns null for positions outside the list instead of throwing.
     */
    fun getData(pos: Int): SeckillSku? {
        return if (pos >= 0 && pos < datas.size) {
            datas[pos]
        } else null
    }


    /**
     * Copies the given list so later changes to the caller's list do not affect the pager until
     * setData is called again.
     */
    fun setData(data: List<SeckillSku>) {
        datas.clear()
        datas.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun notifyDataSetChanged() {
        // The inner pager adapter is refreshed first, then the indicator, so both reflect the new
        // item count.
        viewPagerAdapter.notifyDataSetChanged()
        super.notifyDataSetChanged()
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        return inflater.inflate(R.layout.layout_kill_indicator, container, false)
    }

    /**
     * Pages come from the inner viewPagerAdapter, so no page view is built here.
     */
    override fun getViewForPage(position: Int, convertView: View?, container: ViewGroup?): View? {
        return null
    }

    override fun getItemPosition(`object`: Any?): Int {
        // POSITION_NONE makes every existing page be destroyed and rebuilt after a data change.
        return PagerAdapter.POSITION_NONE
    }

    override fun getCount() = datas.size

    override fun getPagerAdapter(): PagerAdapter = viewPagerAdapter


    // Endless pager: positions wrap around the real item count
    private val viewPagerAdapter = object : PagerAdapter() {
        // An empty list gives 0 pages; otherwise Integer.MAX_VALUE pages let the user keep swiping
        // in either direction.
        override fun getCount(): Int {
            if (this@KillPagerAdapter.count == 0) {
                return 0
            }
            return Integer.MAX_VALUE
        }

        fun getRealPosition(position: Int): Int {
            // With 3 items, position 7 maps to 7 % 3 = 1, the second SKU.
            return if (this@KillPagerAdapter.count == 0) 0 else position % (this@KillPagerAdapter.count)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = inflater.inflate(R.layout.vp_item_kill, container, false)
            // The wrapped position is always within 0 to count-1 once pages exist, so getData
            // returns an item here.
            val data = getData(getRealPosition(position))!!
            val ivImg = view.findViewById<ImageView>(R.id.iv_kill_img)
            val tvTitle = view.findViewById<TextView>(R.id.tv_kill_title)
            val tvPrice = view.findViewById<TextView>(R.id.tv_kill_price)
            val tvOriginPrice = view.findViewById<TextView>(R.id.tv_kill_origin_price)
            val tvCnt = view.findViewById<TextView>(R.id.tv_kill_cnt)

            ImageLoader.image(ivImg, data.imageUrls)
            tvTitle.text = data.skuName
            val priceStr = context.getString(R.string.com_price_temp)
            tvPrice.text = priceStr.format(data.salePriceName)
            // The original price is struck through only when it is positive. Otherwise the view is
            // INVISIBLE, so it keeps its layout space.
            if (data.originalPrice > 0) {
                tvOriginPrice.visibility = View.VISIBLE
              val str = context.getString(R.string.com_old_price_temp)
              tvOriginPrice.text = str.format(data.originalPriceName)
                tvOriginPrice.paint.flags = tvOriginPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                tvOriginPrice.visibility = View.INVISIBLE
            }
            // Status 0 fills the unstart template with the real stock. Status 1 fills the ongoing
            // template with the sold count and stock. Any other status hides the counter but keeps
            // its space.
            when (data.seckill.seckillStatus) {
                0 -> {
                    tvCnt.visibility = View.VISIBLE
                    val str = context.getString(R.string.course_kill_count_unstart)
                    tvCnt.text =  str.format(data.seckill.stockReal.toString() )
                }
                1 -> {
                    tvCnt.visibility = View.VISIBLE
                    val str = context.getString(R.string.course_kill_count_ongoing)
                    tvCnt.text =  str.format(data.seckill.saleNumReal,data.seckill.stockReal.toString())
                }
                else -> {
                    tvCnt.visibility = View.INVISIBLE
                }
            }
            view.click {
                onItemClickListener?.onClick(data)
            }
            // The page view itself is returned as the key object, which is why isViewFromObject
            // compares by identity and destroyItem casts it back to View.
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }


    interface OnItemClickListener {
        fun onClick(data: SeckillSku)
    }
}
