/*
 * Data class carrying a single non-null file id string and nothing else.
 */
package com.elrelio.service_lib.api.bean

data class AdVideoInfoVo(val fileId: String)
