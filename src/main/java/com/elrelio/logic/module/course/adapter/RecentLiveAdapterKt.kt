/*
 * Item-type ids linking recent live entities to the adapter's registered layouts.
 */
@file:JvmName("RecentLiveAdapterKt")

package com.elrelio.logic.module.course.adapter

internal const val ITEM_TYPE_RECENT_LIVE_TITLE = 0
internal const val ITEM_TYPE_RECENT_LIVE = 1
