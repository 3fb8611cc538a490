/*
 * Loads the mall's category list and banner list through the API and passes each result to the
 * MallActivityViewModel view through viewNotify. The two requests are independent and can be
 * called in any order, but only the category request shows a loading indicator.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class MallActivityPresenter(view: MallActivityViewModel) : BaseRCPresenter<MallActivityViewModel>(view) {

    fun mallCategory() {
        request(call = { ApiClient.retrofit().mallCategory() },
            success = { resp ->
                viewNotify {
                    provideMallCategory(resp.data)
                }
            },
            error = {
                viewNotify {
                    provideMallCategoryError()
                }
            }, loading = true)
    }

    fun mallBanner() {
        request(call = { ApiClient.retrofit().mallBanner() },
            success = { resp ->
                viewNotify {
                    mallBanner(resp.data)
                }
            },
            error = {
                viewNotify {
                    // A failed banner load goes to the same callback with null, so the view must
                    // treat null as no banners.
                    mallBanner(null)
                }
            }, loading = false)
    }
}
