/*
 * Extension helpers on RouterRegex that take the route's own URL, add query pairs and dispatch it
 * through MbaRouter.routerWithUrl. Each one forwards the optional onFound and onLost callbacks
 * unchanged.
 */
package com.elrelio.logic.sys.router

import com.misalix.router.RouterRegex
import com.misalix.router.RouterUtils
import com.misalix.router.addRouterParam

/**
 * Caller pairs are appended with appendPairToUrl. The helpers below use addRouterParam instead.
 */
fun RouterRegex.router(vararg pair: Pair<String, String>, onFound: (() -> Unit)? =
    null, onLost: (() -> Unit)? = null) = MbaRouter.routerWithUrl(RouterUtils.appendPairToUrl(url(), arrayOf(*pair)), onFound, onLost)

/**
 * This helper and the three after it all send tab=1. They differ only in subTab: 1 here, 0 for
 * plan, 2 for AI class and 3 for AI class questions.
 */
fun RouterRegex.studyCourse(onFound: (() -> Unit)? = null, onLost: (() -> Unit)? = null) =
    MbaRouter.routerWithUrl(url().addRouterParam("tab" to "1", "subTab" to "1"), onFound, onLost)

fun RouterRegex.studyPlan(onFound: (() -> Unit)? = null, onLost: (() -> Unit)? = null) =
    MbaRouter.routerWithUrl(url().addRouterParam("tab" to "1", "subTab" to "0"), onFound, onLost)

fun RouterRegex.aiClass(onFound: (() -> Unit)? = null, onLost: (() -> Unit)? = null) =
    MbaRouter.routerWithUrl(url().addRouterParam("tab" to "1", "subTab" to "2"), onFound, onLost)

fun RouterRegex.aiClassQues(onFound: (() -> Unit)? = null, onLost: (() -> Unit)? = null) =
    MbaRouter.routerWithUrl(url().addRouterParam("tab" to "1", "subTab" to "3"), onFound, onLost)
