/*
 * Binds goods SKU rows: a rounded preview image, the SKU name, and styling that depends on stock
 * and selection. Sold-out items (stock 0) show a sale label and a top overlay, hide the preview
 * icon, and use grey text on a plain background. In-stock items get a theme-coloured border and
 * text when check is true. Taps on the row root are reported through the adapter's child click
 * listener.
 */
package com.elrelio.logic.module.mine.dialog

import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.GoodsSku

class GoodsSkuAdapter: BaseQuickAdapter<GoodsSku, BaseViewHolder>(R.layout.item_goods_sku) {

    /**
     * The three backgrounds are built once per adapter, and the same drawable instances are
     * assigned to every row that needs them.
     */
    private val saleTextBg =
        ShapeBuilder().apply {
            corner(4F)
            solid("#4D000000")
        }.build()

    private val checkRootBg =
        ShapeBuilder().apply {
            corner(10f)
            stroke(R.color.mba_theme_normal_color,1F)
            solid(R.color.colorWhite)
        }.build()


    private val notCheckRootBg =
        ShapeBuilder().apply {
            corner(10f)
            solid("#F6F6F7")
        }.build()

    override fun convert(viewHolder: BaseViewHolder, skuList: GoodsSku?) {
        // A null item returns early, so the recycled row keeps whatever was bound to it before.
        if(skuList == null) return
        val item = viewHolder.itemView
        item.findViewById<ImageView>(R.id.iv_sku_preview).apply {
            // The corner arguments are 10dp for the first two and 0 for the last two.
            loadImageRoundedCorners(this,skuList.image440, getDp(10F),getDp(10F),0F,0F)
        }
        item.findViewById<TextView>(R.id.tv_sku_desc).apply {
            text = skuList.skuName
        }
        item.findViewById<TextView>(R.id.tv_sale).apply {
            background = saleTextBg
        }.visible(skuList.stock == 0)
        item.findViewById<ImageView>(R.id.iv_sku_preview_top).visible(skuList.stock == 0)
        item.findViewById<ImageView>(R.id.iv_preview_img).visible(skuList.stock != 0)
        // Every branch sets both the text colour and the background, because a recycled row would
        // otherwise keep the previous item's styling.
        if (skuList.stock == 0) { //无库存
            item.findViewById<TextView>(R.id.tv_sku_desc).apply {
                setTextColor(Color.parseColor("#C3C5CB"))
            }
            item.findViewById<RelativeLayout>(R.id.rl_sku_root).apply {
                background = notCheckRootBg
            }
        } else {
            if(skuList.check) {
                item.findViewById<RelativeLayout>(R.id.rl_sku_root).apply {
                    background = checkRootBg
                }
                item.findViewById<TextView>(R.id.tv_sku_desc).apply {
                    setTextColor(color(item.context,R.color.mba_theme_normal_color))
                }
            } else {
                item.findViewById<RelativeLayout>(R.id.rl_sku_root).apply {
                    background = notCheckRootBg
                }
                item.findViewById<TextView>(R.id.tv_sku_desc).apply {
                    setTextColor(color(item.context, R.color.mba_second_text_color))
                }
            }
        }

        // Registers rl_sku_root so that taps on it reach the adapter's item-child click listener.
        viewHolder.addOnClickListener(R.id.rl_sku_root)

    }
}
