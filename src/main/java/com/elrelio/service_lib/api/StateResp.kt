package com.elrelio.service_lib.api

/**
 * desc    : This utility class StateResp
 */
data class StateResp(
        val code: Int,
        val message: String
)
