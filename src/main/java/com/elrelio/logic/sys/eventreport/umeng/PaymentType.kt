/*
 * Buckets a price into fixed ranges labeled by priceName; value scans the entries in declaration
 * order and returns the first one that contains the price.
 */
package com.elrelio.logic.sys.eventreport.umeng

/**
 * 枚举类表示价格范围及其对应字符串
 */
enum class PaymentType(val minPrice: Float, val maxPrice: Float, val priceName: String) {
    FREE(0f, 0f, "0"),
    MIN0_MAX299(0f, 299.99f, "0-299.99"),
    MIN300_MAX599(300f, 599.99f, "300-599.99"),
    MIN600_MAX999(600f, 999.99f, "600-999.99"),
    MIN1000_MAX999(1000f, 1999.99f, "1000-1999.99"),
    MIN2000_MAX2999(2000f, 2999.99f, "2000-2999.99"),
    MIN3000_MAX3999(3000f, 3999.99f, "3000-3999.99"),
    MIN4000_MAX4999(4000f, 4999.99f,"4000-4999.99"),
    MIN5000(5000f, 10000000f,"5000以上");

    companion object {
        /**
         * 根据价格获取对应的 PaymentType 对象
         * @param salePrice 商品价格
         * @return 对应的价格范围
         */
        fun value(salePrice: Float): PaymentType {
            // Zero is caught first so it reports "0" instead of the 0-299.99 bucket, which also
            // contains 0.
            if (salePrice == 0f) return FREE
            for (range in PaymentType.values()) {
                if (salePrice >= range.minPrice && salePrice <= range.maxPrice) {
                    return range
                }
            }
            // A price inside no range, such as one above 10000000, falls back to MIN5000.
            return MIN5000 // 默认返回 PaymentType.MIN5000
        }
    }
}
