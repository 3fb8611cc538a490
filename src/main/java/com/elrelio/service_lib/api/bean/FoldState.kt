/*
 * Offers three fold states, with None kept distinct from Expand and Collapsed.
 */
package com.elrelio.service_lib.api.bean

/**
 * 折叠状态
 */
enum class FoldState {
    None, Expand, Collapsed
}
