/*
 * Shared view action that makes the same call as FilterViewContinueGoneNotify and shows the filter
 * view immediately.
 */
package com.elrelio.logic.module.ai.constracts

internal val ImmediatelyShowFilterNotify =
    { viewNotify: MainSessionView -> viewNotify.immediatelyShowFilterView() }
