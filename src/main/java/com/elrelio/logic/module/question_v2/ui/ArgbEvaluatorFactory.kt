/*
 * Returns a fresh ArgbEvaluator on every call, so callers never share an instance.
 */
package com.elrelio.logic.module.question_v2.ui

import android.animation.ArgbEvaluator

internal object ArgbEvaluatorFactory : () -> ArgbEvaluator {
    override fun invoke(): ArgbEvaluator {
        return ArgbEvaluator()
    }

}
