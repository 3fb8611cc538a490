/*
 * Pairs refund reason codes 1 to 5 with display labels and looks a constant up by its integer
 * code.
 */
package com.elrelio.common.res.constant

enum class RefundReason(val type: Int, val text: String){
    NOT_RECEIVED_GOODS(1, "未收到货"),
    GOODS_DAMAGE(2, "货物损坏"),
    GOODS_DISCREPANCY(3, "与实物不符"),
    GOODS_NOT_MINE(4, "收到的货不是我买的"),
    OTHER_REASON(5, "其他原因 "),
    ;

    companion object {

        //若未找到具体对应对象，返回null未知数据类型
        fun findEnumByType(type: Int): RefundReason? {
            // Scans the constants in declaration order; codes are distinct, so at most one
            // constant can match.
            for (enum in values()) {
                if (enum.type == type)
                    return enum
            }
            return null
        }
    }
}
