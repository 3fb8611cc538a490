/*
 * Keeps the open/closed and locked state of the SwipeLayout rows of a RecyclerView by item id, so
 * that a recycled row shows the state of the item it is bound to.
 */
package com.elrelio.common.ui

class ViewBinderHelper {
    private val openedIds = HashSet<String>()
    private val lockedIds = HashSet<String>()
    private val layouts = HashMap<String, SwipeLayout>()

    fun bind(swipeLayout: SwipeLayout, id: String) {
        // 同一个 SwipeLayout 复用时去掉旧的 id
        layouts.entries.removeAll { it.value === swipeLayout }
        layouts[id] = swipeLayout
        swipeLayout.onStateChanged = { opened ->
            if (opened) openedIds.add(id) else openedIds.remove(id)
        }
        if (openedIds.contains(id)) swipeLayout.open(false) else swipeLayout.close(false)
        swipeLayout.setLockDrag(lockedIds.contains(id))
    }

    fun closeLayout(id: String) {
        openedIds.remove(id)
        layouts[id]?.close(true)
    }

    fun lockSwipe(vararg ids: String) {
        ids.forEach {
            lockedIds.add(it)
            layouts[it]?.setLockDrag(true)
        }
    }

}
