/*
 * Holds the detail data for a course package, with its pricing and purchase state kept in the
 * nested sku. The title comes from that sku, and the subtitle comes from it when the sku has one.
 * The two methods read or change that same Sku object.
 */
package com.elrelio.service_lib.api.bean

data class PackageCourseDetail(
        val commentCnt: Int,
        val content: String,
        val courseIds: String,
        val courseList: List<CourseDetail>?,
        val debugMsg: String,
        val id: Int,
        val img: String,
        val imgV440: String,
        val introImage: String?,
        val introVideo: String?,
        val isOnline: Int,
        val isSaleCourse: Boolean,
        val matchWord: String,
        val onlineTime: String,
        val originalPriceName: String,
        val period: Int,
        val role: String,
        val salePrice: Int,
        val salePriceName: String,
        val searchFlag: Int,
        val searchRecommend: Boolean,
        val searchWeight: Int,
        val sellingCoursePackge: SellingCoursePackageBean?,
        val shareUrl: String?,
        val sku: Sku,
        val sortFlag: Int,
        val bfjClass: BfjClassBean?,
        val gxtClass: GxtClassBean?,
        val teacherIds: String,
        val teacherList: List<Teacher>?,
        val tipMessage: String,
        val trySee: Boolean,
        val type: Int,
        val showType: String,
        val wechatNum: String,
        val wechatUrl: String,
        val spuImgList: ArrayList<SpuImgList>,
        val  dxRole: String?,
        val courseLabelList: List<String>,
        val imgCoverList: List<String>,
        val courseType: Int) {
    // Falls back to an empty string when the SKU has no name info
    val subtitle: String = ""
        get() = sku.skuNameInfo ?: field
    /**
     * There is no backing field, so every read returns the current sku.skuName.
     */
    val title: String
        get() = sku.skuName

    /**
     * This changes the Sku instance in place. Any copy() of this object shares the same sku
     * reference and sees hasBuy become true.
     */
    fun setBuy() {
        this.sku.hasBuy = true
    }

    fun canhubeiPay(): Boolean {
        // This reads sku.salePrice, not the outer salePrice. With a non-blank hbfqNum, a value of
        // 10_000 returns true and 9_999 returns false.
        return (this.sku.hbfqNum.isNotBlank() && this.sku.salePrice >= 10_000)
    }
}
