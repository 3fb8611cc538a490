/*
 * Pairs an id with a shortcut type code and its display title.
 */
package com.elrelio.service_lib.api.bean

data class ShortcutType(val id: Int, val shortcutType: Int, val shortcutTitle: String)
