package com.elrelio.service_lib.client

import java.io.IOException

/**
 * 网络异常
 */
class NoNetworkException(message: String) : IOException(message)
