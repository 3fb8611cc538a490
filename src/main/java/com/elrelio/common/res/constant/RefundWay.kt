/*
 * Pairs three refund method codes with display labels and looks a constant up by code.
 */
package com.elrelio.common.res.constant

enum class RefundWay(val type: Int, val text: String){
    REFUND(1, "我要退款（无需退货）"),
    REFUND_RETURN_GOODS(2, "退款退货"),
    PART_REFUND(3, "部分退款"),
    ;

    companion object {

        //若未找到具体对应对象，返回null未知数据类型
        fun findEnumByType(type: Int): RefundWay? {
            // Scans in declaration order; codes 1 to 3 are distinct, so at most one matches.
            for (enum in values()) {
                if (enum.type == type)
                    return enum
            }
            return null
        }

    }
}
