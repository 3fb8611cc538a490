/*
 * Appends the stored entrance id to a URL, and returns null unchanged when the URL is null.
 */
package com.elrelio.logic.module.course.ui

import com.misalix.router.addEntranceId

internal class AddEntranceIdFunction(private val entranceId: String) : Function1<String?, String?> {
    override fun invoke(url: String?): String? {
        return url?.let { it.addEntranceId(entranceId) }
    }
}
