/*
 * Declares five fixed gate position constants, ending with `UNKNOWN`.
 */
package com.elrelio.service_lib.api.bean.aiEdu

enum class GatePosition{
    NODE,
    LEFT,
    RIGHT,
    MIDEELE,
    UNKNOWN
}
