/*
 * Runs a floating overlay window as an Android Service. onCreate builds overlay LayoutParams,
 * inflates the layout from loadLayout(), sizes it in setScreenSize by screenType, drives a
 * hand-run LifecycleRegistry to STARTED, calls initView and only then adds the view to the
 * WindowManager. onStartCommand passes each Intent to loadData with that already-attached view.
 * Later changes edit the one shared layoutParams object and push it with updateViewLayout;
 * setFocus, setXY, setLayoutParamsXY and the drag listener all do this. show and hide move the
 * lifecycle between RESUMED and STARTED, and finish drives it to DESTROYED, removes the view and
 * stops the service.
 */
package com.elrelio.logic.sys.window.v1

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.elneren.common.ext.getScreenHeight
import com.elneren.common.ext.getScreenWidth
import java.util.Timer
import java.util.TimerTask
import org.simple.eventbus.EventBus

abstract class BaseFloatingWindow : Service(), LifecycleOwner{

    private var windowManager : WindowManager? = null

    private var layoutParams : WindowManager.LayoutParams? = null

    private var view : View? = null

    private var isDrag : Boolean = false

    private var isEventPenetration : Boolean = false

    private var lifecycleRegistry : LifecycleRegistry? = null

    /**
     * Bound to the looper of the thread that constructs the service, so isShow can be called from
     * the Timer thread and still change visibility on this looper.
     */
    private val uiHandle = Handler(Looper.myLooper()!!)

    private var timer : Timer? = null

    /**
     * -1 in both width and height means no reference size yet; onCreate then fills both from the
     * screen size.
     */
    private var width = -1

    private var height = -1

    /**
     * CUSTOM makes setScreenSize measure the inflated view instead of using fixed screen
     * fractions.
     */
    private var screenType = WindowScreenType.CUSTOM

    /**
     * Divisor for the screen fractions: a 1080 px wide screen gives a 600 px wide window.
     */
    private var screenSizeCoefficient = 1.8f

    private var isShow = true

    override val lifecycle: Lifecycle
        // The registry is null before onCreate and after finish(), so reading this outside that
        // span throws.
        get() = lifecycleRegistry!!

    /**
     * setScreenSize switches on the constant itself; the Int each constant carries is not read in
     * this class.
     */
    enum class WindowScreenType (val type: Int) {
        CUSTOM (-1079),
        ADAPTION (-1),
        PORTRAIT (0),
        LANDSCAPE (1),
        SCREEN (2),
        FULLSCREEN (3),
    }

    /**
     * Layout resource id, inflated once in onCreate.
     */
    protected abstract fun loadLayout() : Int

    /**
     * Called once, after the lifecycle reaches STARTED and before the view is added to the window.
     */
    protected abstract fun initView(view: View)

    /**
     * Called for every start request that carries an intent; by then onCreate has inflated the
     * view.
     */
    protected open fun loadData(context: Context, intent: Intent, view: View) {}

    protected open fun onBackPressed() : Boolean{ return false }

    override fun onCreate() {
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this)
        super.onCreate()

        windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // WRAP_CONTENT is only a placeholder; setScreenSize overwrites both dimensions.
        layoutParams = WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // From API 26, app overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE covers older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams!!.format = PixelFormat.RGBA_8888

        // With LEFT|TOP, x and y are pixel offsets from the top-left corner, which setXY and the
        // drag listener rely on.
        layoutParams!!.gravity = Gravity.LEFT or Gravity.TOP
        // The window never takes key focus, and touches outside its bounds pass to the windows
        // behind it.
        layoutParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        if (width == -1 && height == -1) {
            updateWidthHeight()
        }

        // Inflated with no parent, so the root's own layout params are ignored and the size comes
        // only from layoutParams.
        if (view == null) {
            view = LayoutInflater.from(this).inflate(loadLayout(), null)
        }

        // Must follow inflation because the CUSTOM case measures the view.
        setScreenSize()

        if (lifecycleRegistry == null) {
            lifecycleRegistry = LifecycleRegistry(this)
            // This observer cancels pending input events when finish() sends ON_STOP, while the
            // view is still attached.
            lifecycleRegistry!!.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_STOP -> {
                        view?.cancelPendingInputEvents()
                    }
                    else -> {}
                }
            })
            lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }
        // Runs before addView, so a subclass can call setDrag or change params before the window
        // appears.
        view?.let{ initView(it) }

        // These flags replace the ones set above rather than adding to them; FLAG_NOT_TOUCHABLE
        // sends every touch to the windows beneath.
        if (isEventPenetration) {
            @Suppress("DEPRECATION")
            layoutParams?.type = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            } else {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            }
            @Suppress("DEPRECATION")
            layoutParams?.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_FULLSCREEN
        }

        // On API 23 and later this needs the overlay permission to have been granted, or addView
        // throws.
        windowManager?.addView(view, layoutParams)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Stops the setBindingApp timer so no further visibility tasks are posted.
        timer?.cancel()
        timer = null
        // The lifecycle goes down first so the ON_STOP observer runs while the view is attached;
        // nulling windowManager then turns updateView into a no-op.
        lifecycleRegistry?.let {
            lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            lifecycleRegistry = null
        }
        windowManager?.let {
            windowManager?.removeView(view)
            windowManager = null
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * true drops FLAG_NOT_FOCUSABLE so the window can take key input; both branches replace all
     * flags, which also clears the pass-through flags.
     */
    protected open fun setFocus(isGet: Boolean) {
        if (isGet) {
            layoutParams?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        }
        if (!isGet) {
            layoutParams?.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        }
        updateView()
    }

    /**
     * The listener shares this same layoutParams object, so a drag changes the x and y that setXY
     * and setLayoutParamsXY later read.
     */
    protected open fun setDrag(tf: Boolean) {
        view?.let {
            if (tf) {
                isDrag = true
                it.setOnTouchListener(FloatingOnTouchListener(windowManager, layoutParams))
            }
            else {
                isDrag = false
                it.setOnTouchListener(null)
            }
        }
    }

    /**
     * Does nothing once finish() has nulled windowManager.
     */
    protected open fun updateView() {
        windowManager?.let{ wm ->
            view?.let { v ->
                layoutParams?.let { l ->
                    wm.updateViewLayout(v, l)
                }
            }
        }
    }

    /**
     * Keeps the position and changes only the size: updateView(400, 300) gives a 400 x 300 px
     * window.
     */
    protected open fun updateView(width: Int, height: Int) {
        windowManager?.let{
            view?.let {
                layoutParams?.let { l ->
                    layoutParams?.width  = width
                    layoutParams?.height = height
                    windowManager?.updateViewLayout(view, layoutParams)
                }
            }
        }
    }

    /**
     * Open so a subclass can supply another reference size; onCreate calls it only when both
     * fields are -1.
     */
    protected open fun updateWidthHeight() {
        width = getScreenWidth(this)
        height = getScreenHeight(this)
    }

    /**
     * The lifecycle advances to RESUMED only while the registry still exists, that is, before
     * finish().
     */
    protected open fun show() {
        isShow = true
        view?.let {
            lifecycleRegistry?.let {
                lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            }
            view?.visibility = View.VISIBLE
        }
    }

    /**
     * ON_PAUSE returns the lifecycle to STARTED; GONE keeps the window attached but draws nothing.
     */
    protected open fun hide() {
        isShow = false
        view?.let {
            lifecycleRegistry?.let {
                lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            }
            view?.visibility = View.GONE
        }
    }

    /**
     * For example, PORTRAIT on a 2400 x 1080 screen with 1.8 gives 2400 / 3.6 = 666 wide and 1080
     * / 1.8 = 600 high.
     */
    private fun setScreenSize() {
        if (layoutParams == null) {
            return
        }
        if (screenType != WindowScreenType.CUSTOM) {
            when (screenType) {
                // On a wide screen the width is divided again by two, giving a narrow, tall
                // window.
                WindowScreenType.PORTRAIT -> {
                    if (width > height) {
                        layoutParams!!.width = (width / (2 * screenSizeCoefficient)).toInt()
                        layoutParams!!.height = (height / screenSizeCoefficient).toInt()
                    } else {
                        layoutParams!!.width = (width / screenSizeCoefficient).toInt()
                        layoutParams!!.height = (height / screenSizeCoefficient).toInt()
                    }
                }
                // On a tall 1080 x 2400 screen this gives 600 wide and 2400 / 3.6 = 666 high.
                WindowScreenType.LANDSCAPE -> {
                    if (width > height) {
                        layoutParams!!.width = (width / screenSizeCoefficient).toInt()
                        layoutParams!!.height = (height / screenSizeCoefficient).toInt()
                    } else {
                        layoutParams!!.width = (width / screenSizeCoefficient).toInt()
                        layoutParams!!.height = (height / (2 * screenSizeCoefficient)).toInt()
                    }
                }
                // Keeps the full length of the shorter axis: full height on a wide screen, full
                // width on a tall one.
                WindowScreenType.SCREEN -> {
                    if (width > height) {
                        layoutParams!!.width = (width / screenSizeCoefficient).toInt()
                        layoutParams!!.height = height
                    } else {
                        layoutParams!!.width = width
                        layoutParams!!.height = (height / screenSizeCoefficient).toInt()
                    }
                }
                WindowScreenType.FULLSCREEN -> {
                    layoutParams!!.width = width
                    layoutParams!!.height = height
                }
                WindowScreenType.ADAPTION -> {
                    layoutParams!!.width = (width / screenSizeCoefficient).toInt()
                    layoutParams!!.height = (height / screenSizeCoefficient).toInt()
                }
                else -> {
                    layoutParams!!.width = (width / screenSizeCoefficient).toInt()
                    layoutParams!!.height = (height / screenSizeCoefficient).toInt()
                }
            }
        } else {
            // Without a view to measure, the WRAP_CONTENT placeholders stay.
            if (view == null) {
                return
            }
            layoutParams!!.width = (width / screenSizeCoefficient).toInt()
            layoutParams!!.height = (height / screenSizeCoefficient).toInt()
            // UNSPECIFIED lets the view report its natural size with no limits.
            val w = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            val h = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            view!!.measure(w, h)
            val measureWidth = view!!.measuredWidth
            val measureHeight = view!!.measuredHeight
            // Content size without padding is checked against fixed values; a match takes the full
            // screen length on that axis, and any other value uses the measured size including
            // padding.
            val viewWidth = measureWidth - (view!!.paddingLeft + view!!.paddingRight)
            val viewHeight = measureHeight - (view!!.paddingTop + view!!.paddingBottom)
            if (viewWidth == 121 || viewWidth == 122 || viewWidth == 154 || viewWidth == 155 ) {
                // 匹配屏幕
                layoutParams!!.width = width
            } else {
                // 适应大小
                layoutParams!!.width = view!!.measuredWidth
            }
            if (viewHeight == 66 || viewHeight == 67 || viewHeight == 84 || viewHeight == 85 ) {
                // 匹配屏幕
                layoutParams!!.height = height
            } else {
                // 适应大小
                layoutParams!!.height = view!!.measuredHeight
            }
        }
    }

    /**
     * Moves by an offset: with x at 100, setLayoutParamsXY(20, -10) gives x 120 and y reduced by
     * 10.
     */
    open fun setLayoutParamsXY(x: Int, y: Int) {
        layoutParams?.let {
            layoutParams?.x = layoutParams?.x!! + x
            layoutParams?.y = layoutParams?.y!! + y
            windowManager?.updateViewLayout(view, layoutParams)
        }
    }

    /**
     * Absolute position in pixels from the top-left corner.
     */
    open fun setXY(x: Int, y: Int) {
        layoutParams?.x = x
        layoutParams?.y = y
        windowManager?.updateViewLayout(view, layoutParams)
    }

    /**
     * Posts to uiHandle so any thread can call it; unlike show and hide, it leaves the lifecycle
     * unchanged.
     */
    open fun isShow(tf: Boolean) {
        isShow = tf
        uiHandle.post {
            if (tf) {
                view?.visibility = View.VISIBLE
            } else {
                view?.visibility = View.GONE
            }
        }
    }

    /**
     * The view was inflated in onCreate, which the Service lifecycle runs first. A sticky restart
     * by the system delivers a null intent, which has no data to load.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let { loadData(this, it, view!!) }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * For a non-null intent this runs finish(): the lifecycle is torn down, the window removed and
     * the service stopped.
     */
    protected open fun finish(intent: Intent?) {
        if (intent != null) {
            finish()
        }
    }

    /**
     * onDestroy takes the window down, and stopSelf then ends the service.
     */
    open fun finish() {
        onDestroy()
        stopSelf()
    }

    /**
     * Only the first call starts the timer, and later periods are ignored. The first run is
     * immediate, and monitoringTime is the period in ms, which must be positive or
     * scheduleAtFixedRate throws.
     */
    open fun setBindingApp(monitoringTime: Long) {
        if (timer == null) {
            timer = Timer()
            timer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer thread; isShow hands the change to uiHandle.
                    isShow(isShow)
                }
            }, 0, monitoringTime)
        }
    }
}
