/*
 * Holds one goods entry and flattens it into an Android Parcel so it can pass between components.
 * writeToParcel writes the fields in constructor order, with booleans as 0 or 1, and the Creator
 * reads them back in that same order to rebuild the object.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class MbaGoods(
    /**
     * skuId
     */
    val id: Long,

    /**
     * 商品详情链接
     */
    val detailUrl: String,

    val mallSalePrice: String,
    /**
     * 原价
     */
    val originalPriceName: String,
    /**
     * 商品图片
     */
    val image440: String,
    val skuName: String,
    /**
     * 本商品是否可兑换
     */
    val coinDeduct: Boolean,

    /**
     * 可抵兑换的蓄能点
     */
    val coinDeductAmount: Int,
    /**
     * 兑换表示 例如 印金币抵扣
     */
    val coinDeductAmountName: String,
    /**
     *实际售价
     */
    val salePrice: Float,
    /**
     * 实际售价显示
     */
    val salePriceName: String,
    /**
     * 所需的蓄能值
     */
    val coinNum: Int,
    /**
     * 极客商城的价格
     */
    val originalPrice: Int,
    val spuId: Long,
    var saleNum: String?,
    var newUserSku: Boolean,
    val spuName: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the read order in createFromParcel exactly; adding, removing or
     * reordering a field on one side only shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(detailUrl)
        dest.writeString(mallSalePrice)
        dest.writeString(originalPriceName)
        dest.writeString(image440)
        dest.writeString(skuName)
        // Booleans are written as ints: true becomes 1 and false 0, and reading treats any nonzero
        // int as true.
        dest.writeInt(if (coinDeduct) 1 else 0)
        dest.writeInt(coinDeductAmount)
        dest.writeString(coinDeductAmountName)
        dest.writeFloat(salePrice)
        dest.writeString(salePriceName)
        dest.writeInt(coinNum)
        dest.writeInt(originalPrice)
        dest.writeLong(spuId)
        // saleNum is nullable and is read back with a plain readString, so a null value survives
        // the round trip.
        dest.writeString(saleNum)
        dest.writeInt(if (newUserSku) 1 else 0)
        dest.writeString(spuName)
    }

    class Creator : Parcelable.Creator<MbaGoods> {
        override fun createFromParcel(parcel: Parcel): MbaGoods {
            // Arguments are positional, so each read fills the constructor parameter at the same
            // position.
            return MbaGoods(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MbaGoods?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name to rebuild
         * the class from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MbaGoods> = Creator()
    }
}
