/*
 * A seek bar mark pairing a progress value with an optional payload.
 */
package com.elrelio.common.ui.seekbar

data class Point(val progress: Int, val extra: Any? = null)
