/*
 * Declares an empty class whose instances carry no data, so only their type distinguishes them.
 */
package com.elrelio.common.res.constant

class LoginSuccessEventBus
