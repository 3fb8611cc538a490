/*
 * No-op OnShareListener, so subclasses override only the callbacks they need.
 */
package com.elrelio.logic.sys.share

open class DefaultOnShareListener : OnShareListener {
    override fun onCancel() = Unit

    override fun onFail() = Unit

    override fun onFinish() = Unit

    override fun onStart(channel: String) = Unit

    override fun onSuccess(channel: String) = Unit
}
