/*
 * Scratch paper for working out a question. One finger draws a stroke (or erases, in eraser
 * mode); two fingers move the paper. Every stroke and every clean is a record that can be undone
 * and redone. The strokes are kept per draft name in a file (see getDraft), written by saveToDisk
 * and read back by readFromDisk.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elneren.common.Utils
import java.io.File

class DraftView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Draft files live under filesDir/draft/<name>, so drafts with different names never share a
     * file.
     */
    companion object {
        /**
         * 草稿文件
         */
        fun getDraft(name: String): File = File(Utils.app.filesDir, "draft/$name")

        fun deleteDraft(name: String) {
            getDraft(name).delete()
        }
    }

    /**
     * onRecordChanged runs after every change to strokes or history; scrollPoint gets the new
     * scroll offsets whenever the paper moves.
     */
    interface OnRecordChangedListener {
        fun onRecordChanged()
        fun scrollPoint(x: Int, y: Int)
    }

    /** A stroke in paper coordinates: x, y pairs. */
    private class Stroke(val eraser: Boolean, val points: ArrayList<Float> = arrayListOf())

    /** A stroke drawn, or (clean) all strokes removed at once. */
    private class Record(val added: Stroke?, val cleaned: List<Stroke>?)

    /**
     * Picks the draft file; it must be set before readFromDisk or saveToDisk.
     */
    var name: String = ""
    /**
     * Read only at ACTION_DOWN, so a change takes effect with the next stroke, not the one being
     * drawn.
     */
    var eraserMode = false
    var onRecordChangedListener: OnRecordChangedListener? = null

    /**
     * Drawn in list order, so an eraser stroke clears only strokes added before it.
     */
    private val strokes = ArrayList<Stroke>()
    /**
     * Undo stack; drawing a stroke or cleaning clears the redo stack below it.
     */
    private val undo = ArrayList<Record>()
    private val redo = ArrayList<Record>()
    /**
     * The stroke under the finger. It is already in strokes so it shows while drawing, but it gets
     * an undo record only on ACTION_UP.
     */
    private var current: Stroke? = null
    /**
     * Last position of pointer 0 in view coordinates, used for two-finger drag deltas.
     */
    private var lastX = 0f
    private var lastY = 0f

    private val pen = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 3f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * A copy of pen that is wider and uses CLEAR, so it wipes pixels to transparent rather than
     * painting.
     */
    private val rubber = Paint(pen).apply {
        strokeWidth = 24f * resources.displayMetrics.density
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val path = Path()

    fun canGoBack() = undo.isNotEmpty()

    fun canGoForward() = redo.isNotEmpty()

    fun isEmpty() = strokes.isEmpty()

    /** True while nothing was drawn or cleaned since the draft was read, so there is nothing to save. */
    fun isNothing() = undo.isEmpty() && redo.isEmpty()

    fun goBack() {
        val record = undo.removeLastOrNull() ?: return
        // Undoing a stroke removes it; undoing a clean puts back the strokes that record saved.
        if (record.added != null) strokes.remove(record.added) else strokes.addAll(record.cleaned.orEmpty())
        redo.add(record)
        changed()
    }

    fun goForward() {
        val record = redo.removeLastOrNull() ?: return
        // Redoing a clean clears strokes again rather than removing specific strokes.
        if (record.added != null) strokes.add(record.added) else strokes.clear()
        undo.add(record)
        changed()
    }

    fun clean() {
        if (strokes.isEmpty()) return
        // Copies strokes, because the list is emptied just below.
        undo.add(Record(null, ArrayList(strokes)))
        redo.clear()
        strokes.clear()
        changed()
    }

    fun saveToDisk() {
        val file = getDraft(name)
        file.parentFile?.mkdirs()
        // Each stroke becomes one float list: a flag first (1 for eraser, 0 for pen), then the x,
        // y pairs. For example, an eraser stroke through (10,20) and (11,22) is saved as
        // [1,10,20,11,22].
        file.writeText(Gson().toJson(strokes.map { listOf(if (it.eraser) 1f else 0f) + it.points }))
    }

    /**
     * Clears both history stacks, so after reading there is nothing to undo and isNothing() is
     * true. Empty saved lists are skipped.
     */
    fun readFromDisk() {
        strokes.clear()
        undo.clear()
        redo.clear()
        val file = getDraft(name)
        if (file.exists()) {
            val saved: List<List<Float>> = Gson().fromJson(file.readText(), object : TypeToken<List<List<Float>>>() {}.type)
            saved.filter { it.isNotEmpty() }.forEach {
                strokes.add(Stroke(it[0] == 1f, ArrayList(it.drop(1))))
            }
        }
        changed()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount > 1) {
            // 双指拖动画布
            current?.let { strokes.remove(it); current = null; invalidate() }
            if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                // Scrolls by how far pointer 0 moved since the last event, so the paper follows
                // the fingers.
                scrollBy((lastX - event.getX(0)).toInt(), (lastY - event.getY(0)).toInt())
            }
            lastX = event.getX(0)
            lastY = event.getY(0)
            return true
        }
        // Converts to paper coordinates by adding the scroll offset, so strokes stay in place when
        // the paper moves.
        val x = event.x + scrollX
        val y = event.y + scrollY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                current = Stroke(eraserMode).also { it.points.addAll(listOf(x, y)); strokes.add(it) }
            }
            MotionEvent.ACTION_MOVE -> current?.points?.addAll(listOf(x, y))
            MotionEvent.ACTION_UP -> current?.let {
                undo.add(Record(it, null))
                redo.clear()
                current = null
                changed()
            }
            // A cancelled stroke is dropped without a record.
            MotionEvent.ACTION_CANCEL -> current?.let { strokes.remove(it); current = null }
        }
        lastX = event.x
        lastY = event.y
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An offscreen layer over the visible area. Without it, CLEAR eraser strokes would punch
        // through to whatever lies behind the view instead of erasing only earlier strokes.
        val layer = canvas.saveLayer(scrollX.toFloat(), scrollY.toFloat(), scrollX + width.toFloat(), scrollY + height.toFloat(), null)
        strokes.forEach { stroke ->
            val points = stroke.points
            // Fewer than two floats is not even one point, so the stroke is skipped.
            if (points.size < 2) return@forEach
            path.reset()
            path.moveTo(points[0], points[1])
            var i = 2
            while (i + 1 < points.size) {
                path.lineTo(points[i], points[i + 1])
                i += 2
            }
            // A single tap is one point; a tiny segment lets the round cap draw it as a dot.
            if (points.size == 2) path.lineTo(points[0] + 0.1f, points[1])
            canvas.drawPath(path, if (stroke.eraser) rubber else pen)
        }
        canvas.restoreToCount(layer)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // l and t are the new scroll offsets, which are also what onTouchEvent adds to turn
        // touches into paper coordinates.
        onRecordChangedListener?.scrollPoint(l, t)
    }

    private fun changed() {
        onRecordChangedListener?.onRecordChanged()
        invalidate()
    }
}
