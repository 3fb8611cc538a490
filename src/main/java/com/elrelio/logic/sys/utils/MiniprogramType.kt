/*
 * Integer codes for the three version types: 0 release, 1 test, 2 preview.
 */
package com.elrelio.logic.sys.utils

object MiniprogramType {

    /**
     * 正式版为0，
     */
    const val RELEASE = 0

    /**
     * 开发版为1，
     */
    const val TEST = 1

    /**
     * 体验版为2
     */
    const val PREVIEW = 2
}
