/*
 * Creates a page fragment from its class with its arguments filled by the block, e.g.
 * SmallQuestionFragment::class.java.newInstance { putParcelable("model_data", model) }.
 */
package com.elrelio.logic.module.question_v2.utils

import android.os.Bundle
import androidx.fragment.app.Fragment

fun <T : Fragment> Class<out T>.newInstance(args: Bundle.() -> Unit): T =
    newInstance().apply { arguments = Bundle().apply(args) }
