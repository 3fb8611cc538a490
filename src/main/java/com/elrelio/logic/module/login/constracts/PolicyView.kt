/*
 * Marker view contract for the policy screen, adding nothing beyond MVPView.
 */
package com.elrelio.logic.module.login.constracts

import com.elrelio.basic.mvp.MVPView

interface PolicyView :MVPView
