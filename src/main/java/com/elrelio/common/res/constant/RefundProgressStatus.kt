/*
 * Pairs refund progress codes 1 to 5 with display labels and offers a nullable reverse lookup from
 * code to constant.
 */
package com.elrelio.common.res.constant

enum class RefundProgressStatus(val status: Int, val text: String) {
    WAIT_APPROVAL(1, "退款审核中"),
    APPROVAL_PASS_NOT_REFUND(2, "退款中"),
    APPROVAL_NOT_PASS(3, "申请失败"),
    REFUND_COMPLETE(4, "退款完成"),
    REFUND_REVOKED(5, "已撤销申请"),
    ;

    companion object {

        //若未找到具体对应对象，返回null未知数据类型
        fun findEnumByStatus(status: Int): RefundProgressStatus? {
            // Scans the constants in declaration order; each status is distinct, so at most one
            // constant can match.
            for (enum in values()) {
                if (enum.status == status)
                    return enum
            }
            return null
        }

    }
}
