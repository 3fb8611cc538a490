// Stand-in for AnyLayer 4 (per.goweii.anylayer): Kotlin extensions that set up a layer in chains.
package per.goweii.anylayer.ktx

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import per.goweii.anylayer.FrameLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.toast.ToastLayer

/** Runs when the layer shows. */
fun <T : Layer> T.doOnShow(onShow: T.() -> Unit): T = apply {
    onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
        override fun onShow(layer: Layer) = this@doOnShow.onShow()
        override fun onDismiss(layer: Layer) {}
    })
}

/** Runs once the layer is gone. */
fun <T : Layer> T.doOnDismiss(onDismiss: T.() -> Unit): T = apply {
    onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
        override fun onShow(layer: Layer) {}
        override fun onDismiss(layer: Layer) = this@doOnDismiss.onDismiss()
    })
}

/** Runs as dismissing starts, before the out animation. */
fun <T : Layer> T.doBeforeDismiss(onBeforeDismiss: T.() -> Unit): T = apply {
    onDismissListener(object : Layer.OnDismissListener {
        override fun onDismissing(layer: Layer) = this@doBeforeDismiss.onBeforeDismiss()
        override fun onDismissed(layer: Layer) {}
    })
}

/** Runs each time the layer is shown, before its view is added. */
fun <T : Layer> T.doBindData(bindData: T.() -> Unit): T = apply {
    bindData { this@doBindData.bindData() }
}

fun <T : Layer> T.doOnClick(@IdRes viewId: Int, vararg viewIds: Int, onClick: T.(view: View) -> Unit): T = apply {
    onClick({ _, view -> this@doOnClick.onClick(view) }, viewId, *viewIds)
}

/** A tap on the views runs onClickToDismiss (if given) and dismisses the layer. */
fun <T : Layer> T.doOnClickToDismiss(
    @IdRes viewId: Int,
    vararg viewIds: Int,
    onClickToDismiss: (T.(view: View) -> Unit)? = null
): T = apply {
    onClickToDismiss({ _, view -> onClickToDismiss?.invoke(this@doOnClickToDismiss, view) }, viewId, *viewIds)
}

fun <T : DialogLayer> T.setContentView(@LayoutRes contentViewId: Int): T = apply { contentView(contentViewId) }

fun <T : DialogLayer> T.setGravity(gravity: Int): T = apply { gravity(gravity) }

fun <T : ToastLayer> T.setGravity(gravity: Int): T = apply { gravity(gravity) }

fun <T : PopupLayer> T.setTargetView(targetView: View): T = apply { viewHolder.setTarget(targetView) }

fun <T : FrameLayer> T.setLevel(level: Int): T = apply { level(level) }

fun <T : DialogLayer> T.setSwipeDismiss(swipeDirection: Int): T = apply { swipeDismiss(swipeDirection) }

fun <T : DialogLayer> T.setCancelableOnTouchOutside(cancelable: Boolean): T = apply { cancelableOnTouchOutside(cancelable) }

fun <T : Layer> T.setCancelableOnClickKeyBack(cancelable: Boolean): T = apply { cancelableOnClickKeyBack(cancelable) }
