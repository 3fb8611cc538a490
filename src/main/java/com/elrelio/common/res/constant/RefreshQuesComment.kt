/*
 * Wraps one question id in an immutable value with no other state.
 */
package com.elrelio.common.res.constant

class RefreshQuesComment(val quesId: Int)
