/*
 * Scan screen callback: isSafe reports whether the scanned URL passed the host check.
 */
package com.elrelio.logic.module.common.constracts

import com.elrelio.logic.sys.base.BaseMVPView

interface ScanView : BaseMVPView {

    fun onScanSuccess(isSafe: Boolean)
}
