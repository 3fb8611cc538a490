/*
 * Renders a two-kind list of mailing records. Type-0 rows show a buyer's course, name, phone and
 * address. Type-1 rows show one mailed item with its name, courier and tracking number. convert
 * picks the binder from the row's item type and safe-casts the row's data payload to the matching
 * bean. The backgrounds make a header and the records after it read as one card, and hasCorner
 * decides which record closes that card. Taps on the header root and on each record's logistics
 * button go to the host's item-child click listener.
 */
package com.elrelio.logic.module.mine.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.inVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.DatumExpressAdapterBean
import com.elrelio.service_lib.api.bean.DatumExpressBean
import com.elrelio.service_lib.api.bean.DatumExpressListBean

class DatumExpressAdapter : BaseMultiItemQuickAdapter<DatumExpressAdapterBean, BaseViewHolder>(
    emptyList()
) {

    /**
     * A drawable built once and given to the follow-up delivery tag in every header bind, instead
     * of one built per row.
     */
    private val tvEffectiveSubsequentDeliveryBg = ShapeBuilder().apply {
        corner(2f)
        solid("#1AFF2067")
    }.build()

    /**
     * An outlined background shared by the header's change-address button and each record's
     * logistics button.
     */
    private val tvChangeAddressBg= ShapeBuilder().apply {
        corner(12f)
        stroke(R.color.colorTheme,1f)
    }.build()

    init {
        // 0：收货信息，1：物流信息
        addItemType(DatumExpressAdapterBean.ITEM_TYPE_USER_INFO, R.layout.item_datum_express_user_info)
        // These item types must match the itemType values that the DatumExpressAdapterBean rows
        // carry. The convert branches below switch on the same 0 and 1.
        addItemType(DatumExpressAdapterBean.ITEM_TYPE_EXPRESS, R.layout.item_datum_express_logistics)
    }

    override fun convert(viewHolder: BaseViewHolder, data: DatumExpressAdapterBean?) {
        when (viewHolder.itemViewType) {
            DatumExpressAdapterBean.ITEM_TYPE_USER_INFO -> {
                // The safe cast turns a payload of any other class into null. The binder then
                // fills its texts from empty strings instead of failing.
                datumExpressUserInfo(viewHolder, data?.data as? DatumExpressBean)
            }
            DatumExpressAdapterBean.ITEM_TYPE_EXPRESS -> {
                datumExpressList(viewHolder, data?.data as? DatumExpressListBean)
            }
        }
    }

    private fun datumExpressList(helper: BaseViewHolder, datumExpressBean: DatumExpressListBean?) {
        helper.itemView.apply {
            // A null bean or field passes an empty string, so each template still renders with an
            // empty argument.
            findViewById<TextView>(R.id.tv_data_info).text =
                String.format(mContext.getString(R.string.profile_name),datumExpressBean?.datumName ?: "")

            findViewById<TextView>(R.id.tv_express_name).text =
                String.format(mContext.getString(R.string.express_company),datumExpressBean?.expressName ?: "")

            findViewById<TextView>(R.id.tv_express_code).text =
                String.format(mContext.getString(R.string.express_num),datumExpressBean?.expressCode ?: "")

            // A record that hasCorner reports as closing its card gets a shaped background. Any
            // other record gets a plain white fill so it joins the next record seamlessly.
            if(hasCorner(helper.layoutPosition)){
                findViewById<RelativeLayout>(R.id.ll_root_logistics).background=ShapeBuilder().apply {
                    corner(0f,0f,10f,10f)
                    solid(R.color.colorWhite)
                }.build()
            }else{
                findViewById<RelativeLayout>(R.id.ll_root_logistics).setBackgroundColor(context.color(R.color.colorWhite))
            }
            // The divider's visibility follows the opposite of hasCorner. Records inside a card
            // and records at the card's end are therefore treated differently.
            findViewById<View>(R.id.view_logistics).inVisible(!hasCorner(helper.layoutPosition))
            findViewById<TextView>(R.id.tv_logistics).background=tvChangeAddressBg
        }

        // Registering the child click sends taps on the logistics button to the host's item-child
        // listener, along with this row's position.
        helper.addOnClickListener(R.id.tv_logistics)
    }

    private fun datumExpressUserInfo(helper: BaseViewHolder, datumExpressBean: DatumExpressBean?) {
        helper.itemView.apply {
            findViewById<TextView>(R.id.tv_course_name).text =
                String.format(context.getString(R.string.course_buy),datumExpressBean?.skuName ?: "")

            // The name and the mobile are joined by one space, and null parts become empty. For
            // example, addressName "A" with a null mobile gives "A ".
            findViewById<TextView>(R.id.tv_user_info).text =
                SpanUtils().append(datumExpressBean?.addressName ?: "").append(" ").append(datumExpressBean?.addressMobile ?: "").create()

            // addressDetail is assigned directly, so a null value leaves the TextView empty.
            findViewById<TextView>(R.id.tv_address).text = datumExpressBean?.addressDetail

            // The corner shape depends only on whether the record list is null or empty.
            // corner(10f) is used when it is empty, and the two-argument corner call otherwise.
            findViewById<LinearLayout>(R.id.ll_root_user_info).background=
                if(datumExpressBean?.list.isNullOrEmpty()){
                    ShapeBuilder().apply {
                        corner(10f)
                        solid(R.color.colorWhite)
                    }.build()
                }else{
                    ShapeBuilder().apply {
                        corner(10f,10f)
                        solid(R.color.colorWhite)
                    }.build()
                }

            // The same emptiness test drives four views. With no records, the bottom divider, the
            // mail-records label and the follow-up delivery tag are hidden, and the data tag is
            // shown.
            findViewById<View>(R.id.view_bottom).gone(datumExpressBean?.list.isNullOrEmpty())
            findViewById<TextView>(R.id.tv_mail_records).gone(datumExpressBean?.list.isNullOrEmpty())
            findViewById<TextView>(R.id.tv_data_tag).visible(datumExpressBean?.list.isNullOrEmpty())
            findViewById<TextView>(R.id.tv_effective_subsequent_delivery).gone(datumExpressBean?.list.isNullOrEmpty())
            findViewById<TextView>(R.id.tv_change_address).background=tvChangeAddressBg
            findViewById<TextView>(R.id.tv_effective_subsequent_delivery).background=tvEffectiveSubsequentDeliveryBg
        }
        helper.addOnClickListener(R.id.ll_root_user_info)
    }

    /**
     * 根据条件判断是否需要加圆角
     */
    private fun hasCorner(position: Int): Boolean {
        // Returns true when the next row is a header or no next row exists. For item types
        // [0,1,1,0,1], position 2 gives true and position 4 also gives true, because getOrNull
        // returns null past the end.
        return (data.getOrNull(position+1)?.itemType ?: 0) == 0
    }
}
