/*
 * Presenter for the home view, taking all behaviour from BaseRCPresenter.
 */
package com.elrelio.logic.module.home.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter

class HomePresenter(homeMpvView: HomeMpvView):BaseRCPresenter<HomeMpvView>(homeMpvView)
