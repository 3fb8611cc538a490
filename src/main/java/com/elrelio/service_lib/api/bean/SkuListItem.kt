/*
 * Holds one SKU record for list display as an immutable data value, so equality, hashing and
 * copy() compare or rebuild every field. Most values come twice: raw numbers or flags next to a
 * matching *Name string with ready-made display text.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every parameter has a default of zero, false or an empty string, so the class can be built with
 * no arguments. Prices are whole cents, so a salePrice of 1999 means 19.99. Times stay as unparsed
 * strings. imageUrls packs several file names into one comma-separated string.
 */
data class SkuListItem(
        val coinDeductName: String = "", // 可用代币：无 代币最大抵扣
        val originalPrice: Int = 0, // 原价(分)
        val typeName: String = "", // typeRelateId关联的品类名称，同id
        val canReturn: Boolean = false, // 是否可退，是：true; 否：false
        val limitSku: Boolean = false, // 是否限购品，是：true; 否：false
        val remark: String = "", // 备注
        val putaway: Boolean = false, // 已上架(上架时间到下架时间)：true; 未上架：false
        val type: Int = 0, // 品类id
        val groupSkuName: String = "", // 是否组合：无 组合品sku数量
        val rebuyDeductName: String = "", // 重复购可用数量
        val updater: String = "", // 最近修改人
        val skuName: String = "", // sku名称
        val rebuyDeduct: Int = 0, // 可重复购买数量
        val coinDeduct: Boolean = false, // 代币抵扣规则
        val onlineTime: String = "", // 上架时间
        val offlineTime: String = "", // 下架时间
        val pointDeductName: String = "", // 可用积分：无 积分最大抵扣
        val id: Int = 0,
        val stock: Int = 0, // 库存
        val relateTime: String = "", // 可重复购时间限制
        val pointDeduct: Boolean = false, // 积分抵扣规则
        val saleStartTime: String = "", // 销售开始时间
        val limitSkuName: String = "", // 是否限购品：否；是：限购X件
        val originalPriceName: String = "", // 原价
        val salePrice: Int = 0, // 售卖价(分)
        val virSku: Boolean = false, // 是否虚拟sku，用于会员中心页展示，true是;false否
        val typeRelateId: Int = 0,
        val specification: String = "", // 规格
        val updateTime: String = "", // 修改时间
        val virSkuName: String = "", // 是否虚拟sku的展示名称
        val saleNum: Int = 0, // 已售数量
        val version: Int = 0, // 锁
        val groupSku: Boolean = false, // 是否组合品，用于虚拟商品页展示，true是;false否
        val saleEndTime: String = "", // 销售结束时间
        val unit: String = "", // 单位
        val createTime: String = "", // 创建时间
        val salePriceName: String = "", // 售卖价(售卖结束时间到售卖开始时间)：-; 售卖价(分)
        val imageUrls: String = "", // sku图片地址：如a.jpg,b.jpg
        val creater: String = "", // 创建人
        val isDel: Int = 0, // 0未删除
        val skuCode: String = "" // sku编码
)
