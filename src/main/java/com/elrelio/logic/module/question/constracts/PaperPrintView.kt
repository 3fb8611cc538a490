/*
 * Marker view contract for paper printing; it declares nothing beyond MVPView.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView

interface PaperPrintView: MVPView {
}
