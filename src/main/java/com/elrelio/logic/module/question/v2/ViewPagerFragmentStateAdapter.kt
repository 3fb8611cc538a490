/*
 * Feeds a ViewPager2 from a list of fragment instances held by the adapter, and createFragment
 * returns the stored instance at that position. One setNewData overload builds one fragment of a
 * given class per data item, with "index" and "size" arguments plus caller extras. The other
 * overload swaps in a prepared list.
 */
package com.elrelio.logic.module.question.v2

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerFragmentStateAdapter<T, M : Fragment>(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * Starts as a mutable list; the builder overload casts it and edits it in place.
     */
    private var fragmentList: List<M> = mutableListOf()
    override fun getItemCount(): Int = fragmentList.size

    override fun createFragment(position: Int): M = fragmentList[position]

    fun getFragmentByIndex(index: Int) = fragmentList[index]

    fun getFragments() = fragmentList

    fun setNewData(
        data: List<T>,
        clazz: Class<M>,
        argsCallback: (Bundle.(item: T) -> Unit)? = null
    ) {
        // Empty data leaves the current fragments untouched and sends no notification.
        if (data.isNotEmpty()) {
            (fragmentList as MutableList).clear()
            (fragmentList as MutableList).addAll(
                data.mapIndexed { index, s ->
                    clazz.newInstance().apply {
                        arguments = Bundle().apply {
                            // Three items give fragments with index 0, 1 and 2, each with size 3.
                            putInt("index", index)
                            putInt("size", data.size)
                            // Runs after index and size are written, so the callback adds
                            // item-specific entries to the same bundle and can override those
                            // keys.
                            argsCallback?.invoke(this, s)
                        }
                    }
                }
            )
            notifyDataSetChanged()
        }
    }

    fun setNewData(fragments: List<M>) {
        // Copied, so the builder overload can edit the list in place without touching the caller's.
        fragmentList = fragments.toMutableList()
        notifyDataSetChanged()
    }
}
