/*
 * Stateless singleton that turns each ServiceSecurity into its title for display.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.service_lib.api.bean.ServiceSecurity

internal object GuaranteeTitleMapper : (ServiceSecurity) -> CharSequence {
    override fun invoke(security: ServiceSecurity): CharSequence = security.title
}
