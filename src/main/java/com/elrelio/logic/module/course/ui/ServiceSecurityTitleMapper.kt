/*
 * Maps a service security entry to its title text for a per-item text function.
 */
package com.elrelio.logic.module.course.ui

import com.elrelio.service_lib.api.bean.ServiceSecurity

internal object ServiceSecurityTitleMapper : Function1<ServiceSecurity, CharSequence?> {
    override fun invoke(security: ServiceSecurity): CharSequence? {
        return security.title
    }
}
