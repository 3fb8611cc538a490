/*
 * Base presenter that holds a nullable view reference. The reference is set by the constructor or
 * by attach and cleared by detach. Empty lifecycle hooks are provided for subclasses to override.
 */
package com.elrelio.basic.mvp

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import kotlin.ReplaceWith

@Suppress("unused", "MemberVisibilityCanBePrivate")
open class MVPPresenter<out T : MVPView>(private var view: @UnsafeVariance T?) {

    fun attach(t: @UnsafeVariance T) {
        this.view = t
    }

    open fun detach() {
        this.view = null
    }

    /**
     * Check isViewAttached first; after detach the stored reference is null.
     */
    fun getView(): T {
        return view as T
    }

    val isViewAttached get() = view != null

    /**
     * Throws RuntimeException when there is no view or no host activity; mvpActivity returns null
     * instead.
     */
    @Deprecated("采用mvpActivity", ReplaceWith("mvpActivity"))
    val activity: Activity
        get() = view?.hostActivity
            ?: throw RuntimeException("Could not call getActivity if the View is not attached")

    val mvpActivity: Activity?
        get() = view?.hostActivity


    open fun onCreate(bundle: Bundle?) {

    }

    open fun onStart() {

    }

    open fun onSaveInstanceState(outState: Bundle?) {

    }

    open fun onRestoreInstanceState(savedInstanceState: Bundle?) {

    }

    open fun onResume() {

    }

    open fun onPause() {

    }

    open fun onStop() {

    }

    open fun onRestart() {

    }

    open fun onDestroy() {

    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
