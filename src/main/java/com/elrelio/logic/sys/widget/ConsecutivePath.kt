/*
 * Records every moveTo, lineTo, quadTo and close call as a KeyPoint alongside the native Path, so
 * the path can cross a Parcel or Java serialization, which carry only that list. On the receiving
 * side the list is read back and replayed through the superclass methods, rebuilding the same
 * geometry. Only these four operations are recorded, and reset clears the record together with the
 * path.
 */
package com.elrelio.logic.sys.widget

import android.graphics.Path
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * 可以序列化的path
 */
class ConsecutivePath() : Path(), Parcelable, Serializable {

    private var keyPointList = ArrayList<KeyPoint>()

    constructor(parcel: Parcel) : this() {
        // The list is filled first and then replayed, so the native path matches it.
        parcel.readList(keyPointList, KeyPoint::class.java.classLoader)
        reCreateFromPartList()
    }

    companion object CREATOR : Parcelable.Creator<ConsecutivePath> {
        override fun createFromParcel(parcel: Parcel): ConsecutivePath {
            return ConsecutivePath(parcel)
        }

        override fun newArray(size: Int): Array<ConsecutivePath?> {
            return arrayOfNulls(size)
        }
    }

    override fun reset() {
        // Clearing the record keeps it in step with the native path; otherwise a later parcel
        // would replay stale segments.
        super.reset()
        keyPointList.clear()
    }

    override fun moveTo(x: Float, y: Float) {
        super.moveTo(x, y)
        keyPointList.add(KeyPoint(KeyPoint.MOVE_TO, floatArrayOf(x, y)))
    }

    override fun lineTo(x: Float, y: Float) {
        super.lineTo(x, y)
        keyPointList.add(KeyPoint(KeyPoint.LINE_TO, floatArrayOf(x, y)))
    }

    override fun close() {
        super.close()
        keyPointList.add(KeyPoint(KeyPoint.CLOSE, null))
    }

    override fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) {
        super.quadTo(x1, y1, x2, y2)
        keyPointList.add(KeyPoint(KeyPoint.QUAD_TO, floatArrayOf(x1, y1, x2, y2)))
    }

    /**
     * True only for a path made of a single moveTo, such as a touch that never moved. getPoint
     * returns that coordinate, and null for any other shape.
     */
    fun isPoint(): Boolean {
        return keyPointList.size == 1 && keyPointList[0].type == KeyPoint.MOVE_TO
    }

    fun getPoint(): PointF? {
        return if (isPoint()) {
            PointF(keyPointList[0].points!![0], keyPointList[0].points!![1])
        } else {
            null
        }
    }

    private fun reCreateFromPartList() {
        if (keyPointList.isEmpty()) {
            return
        }
        // The replay calls super directly. Calling the overrides would append to keyPointList
        // while forEach iterates over it, throwing ConcurrentModificationException.
        keyPointList.forEach {
            val type = it.type
            val arrays = it.points
            when (type) {
                KeyPoint.MOVE_TO -> {
                    super.moveTo(
                        requireNotNull(arrays)[0], requireNotNull(arrays)[1])
                }
                KeyPoint.LINE_TO -> {
                    super.lineTo(
                        requireNotNull(arrays)[0], requireNotNull(arrays)[1])
                }
                KeyPoint.QUAD_TO -> {
                    super.quadTo(requireNotNull(arrays)[0], requireNotNull(arrays)[1],
                        requireNotNull(arrays)[2], requireNotNull(arrays)[3]
                    )
                }
                KeyPoint.CLOSE -> {
                    super.close()
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(keyPointList)
    }

    /**
     * These are Java serialization hooks. Path is not Serializable, so only the recorded list is
     * written and the native geometry is rebuilt on read.
     */
    private fun writeObject(oos: ObjectOutputStream) {
        oos.writeObject(keyPointList)
    }

    private fun readObject(oos: ObjectInputStream) {
        when (val keyPointListObj = oos.readObject()) {
            is List<*> -> {
                // A fresh list is assigned because field initializers of a Serializable class do
                // not run during deserialization.
                keyPointList = ArrayList()
                keyPointList.addAll(keyPointListObj as List<KeyPoint>)
            }
        }

        reCreateFromPartList()
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Holds one recorded operation. points holds x,y pairs: two floats for moves and lines, four
     * for quadTo, and null for close.
     */
    data class KeyPoint(var type: Int, var points: FloatArray?) : Parcelable, Serializable {

        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.createFloatArray())

        companion object CREATOR : Parcelable.Creator<KeyPoint> {

            const val MOVE_TO = 1
            const val LINE_TO = 2
            const val QUAD_TO = 3
            const val CLOSE = 4

            override fun createFromParcel(parcel: Parcel): KeyPoint {
                return KeyPoint(parcel)
            }

            override fun newArray(size: Int): Array<KeyPoint?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A null points array round-trips as null through writeFloatArray and createFloatArray,
         * which is how CLOSE entries survive parceling.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            parcel.writeFloatArray(points)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A data class would compare FloatArray by identity. These overrides compare contents
         * instead, so equal coordinates give equal KeyPoints and equal hashes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as KeyPoint

            if (type != other.type) return false
            if (points != null) {
                if (other.points == null) return false
                if (!points.contentEquals(other.points)) return false
            } else if (other.points != null) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type
            result = 31 * result + (points?.contentHashCode() ?: 0)
            return result
        }
    }
}
