/*
 * Copies the resultStatus, result and memo entries of a raw payment result map into typed fields.
 * Missing keys leave a field null, and other keys are ignored.
 */
package com.elrelio.logic.sys.pay

import android.text.TextUtils

class AliPayResult(rawResult: Map<String, String>) {

    var resultStatus: Int? = null
    var result: String? = null
    var memo: String? = null

    init {
        for (key in rawResult.keys) {
            when {
                // toInt throws NumberFormatException if the status text is not numeric, failing
                // the whole parse.
                TextUtils.equals(key, "resultStatus") -> resultStatus = rawResult[key]!!.toInt()
                TextUtils.equals(key, "result")       -> result = rawResult[key]
                TextUtils.equals(key, "memo")         -> memo = rawResult[key]
            }
        }
    }

    override fun toString(): String {
        return ("resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}")
    }

}
