/*
 * Callbacks the browser presenter uses to run script and show sharing.
 */
package com.elrelio.logic.module.common.constracts

import com.elrelio.basic.mvp.MVPView

interface BrowserView : MVPView {
    fun injectShareJs(js: String)
    fun setUpShareSheet(shareUrl: String, image: String?, title: String?, desc: String?)
}
