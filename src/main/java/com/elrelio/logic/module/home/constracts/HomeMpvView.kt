/*
 * Declares the home screen's MVP view contract, adding nothing to MVPView.
 */
package com.elrelio.logic.module.home.constracts

import com.elrelio.basic.mvp.MVPView

interface HomeMpvView: MVPView
