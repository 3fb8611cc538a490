/*
 * Fragment base that inflates getLayoutRes() and reports when the page becomes visible to the user
 * (resumed, not hidden, user-visible hint set and the parent fragment visible) and when it stops
 * being visible. isFirstVisible is true only the first time the page's current view shows.
 */
package com.elrelio.logic.sys.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseLazyFragment : Fragment() {

    private var isFirstVisible = true
    private var isVisibleToUserNow = false

    /**
     * 当前页面是否对用户可见
     */
    val isUserVisible: Boolean get() = isVisibleToUserNow

    @LayoutRes
    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    /**
     * 页面可见（每次可见都会回调）
     */
    open fun onVisible(isFirstVisible: Boolean) {}

    /**
     * 页面不可见
     */
    open fun onInvisible() {}

    /**
     * 可见状态回调，在onVisible之后
     */
    open fun onVisibleState(isFirstVisible: Boolean) {}

    override fun onResume() {
        super.onResume()
        dispatchVisible(isPageVisible())
    }

    override fun onPause() {
        super.onPause()
        dispatchVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchVisible(isPageVisible())
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        dispatchVisible(isPageVisible())
    }

    override fun onDestroyView() {
        dispatchVisible(false)
        // BaseMvpFragment 的 presenter 随视图重建，重建的视图再次可见时按首次可见加载
        isFirstVisible = true
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    private fun isPageVisible(): Boolean {
        val parent = parentFragment
        return isResumed && !isHidden && userVisibleHint && view != null &&
                (parent == null || (parent is BaseLazyFragment && parent.isVisibleToUserNow) || (parent !is BaseLazyFragment && parent.isVisible))
    }

    private fun dispatchVisible(visible: Boolean) {
        if (visible == isVisibleToUserNow) return
        isVisibleToUserNow = visible
        if (visible) {
            val first = isFirstVisible
            isFirstVisible = false
            onVisible(first)
            onVisibleState(first)
        } else {
            onInvisible()
        }
        // 子Fragment跟随父Fragment的可见性
        if (isAdded) {
            childFragmentManager.fragments.filterIsInstance<BaseLazyFragment>().forEach {
                it.dispatchVisible(visible && it.isPageVisible())
            }
        }
    }
}
