/*
 * Shared view action that makes MainSessionView show the filter view immediately.
 */
package com.elrelio.logic.module.ai.constracts

internal val FilterViewContinueGoneNotify =
    { viewNotify: MainSessionView -> viewNotify.immediatelyShowFilterView() }
