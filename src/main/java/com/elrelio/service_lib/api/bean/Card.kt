/*
 * Holds one product card as a list item: its styleType selects the adapter layout, and the class
 * carries sale and original prices, teacher and course data, and an optional per-card countdown. A
 * screen registers two callbacks with onCountDown and then calls countDown on each tick. Each tick
 * lowers the counter and reports either a tick or the finish. The card travels as a Parcelable, so
 * writeToParcel and the CREATOR must handle the same fields in the same order.
 */
package com.elrelio.service_lib.api.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.isTrue
import com.elrelio.service_lib.R
import kotlinx.parcelize.parcelableCreator

/**
 * createFromParcel passes arguments to this constructor by position, so parameter order must match
 * the read order there. countDown, refreshTime and dxRole are mutable. countDown starts at -1,
 * which countDown() treats as already finished. Prices are integers, and salePrice alone decides
 * isfree.
 */
data class Card(
    val countdownTime: String? = null,
    val countdownDoc: String? = "",
    val buyCntName: String,    //购买人数
    val buyCnt: Int,
    val id: Int,    //ID (唯一)
    val image: String,
    val imageV440: String?,
    val isBuy: Boolean,
    val trySee: Boolean,
    val labelId: Int,
    val limitCnt: Int,
    val name: String,
    val originalPrice: Int,    //原价
    val relaId: Int,
    val relaType: Int,
    val relaUrl: String,
    /**
     * 售价
     */
    val salePrice: Int,
    /**
     * 售价最高
     */
    val salePriceMax: Int,
    /**
     * 售价最低
     */
    val salePriceMin: Int,
    /**
     * 售价最高名称
     */
    val salePriceMaxName: String,
    /**
     * 售价最低名称
     */
    val salePriceMinName: String,
    val sortFlag: Int,
    val styleType: Int,
    val subtitle: String,
    val title: String,
    val salePriceName: String,    //售价
    val originalPriceName: String,
    val liveCourse: LiveCourse?,
    val dailyPractice: DaliyPractice?,
    val skuId: Int?,
    @Deprecated("使用 teachersShowList") val teacherAvatarList: List<String>?,
    val teacherShowList: List<Teacher>?,

    var countDown: Long = -1,
    var refreshTime: String?,
    var dxRole: String?,

    val hbfqFreeNumMax: Int,
    val skuLabelList: List<String>? = arrayListOf(),
    val pintuanFlag: Boolean?,
    val reducetimeActive: ReduceTimeActive? = null,
    val buyCntNameMlk : String = "",

    ) : MultiItemEntity, Parcelable {
    /**
     * The multi-item adapter picks a view type from this value, so cards with the same styleType
     * share a layout.
     */
    override fun getItemType(): Int
        = styleType


    override fun hashCode(): Int {
        return id
    }

    /**
     * Maps isBuy to one of two string resources, resolved through the caller's context and
     * therefore its locale.
     */
    fun isBuyInHuman(context: Context): String {
        return context.getString(if (isBuy) R.string.com_buyed else R.string.com_not_buyed)
    }

    /**
     * Each call is one tick. With countDown at 2, the first call leaves 1 and fires onCountDown,
     * and the second leaves 0 and fires onCountDown. The third and every later call fire onFinish
     * without changing the value. Without registered callbacks the counter still drops, but
     * nothing is notified.
     */
    fun countDown() {
        if (countDown > 0) {
            countDown--
            onCountDown?.invoke()
        } else {
            onFinish?.invoke()
        }
    }

    /**
     * Replaces both listeners at once, and a later call overwrites earlier ones. Register before
     * the first tick, or early ticks go unreported.
     */
    fun onCountDown(
        onCountDown: () -> Unit,
        onFinish: () -> Unit
    ) {
        this.onCountDown = onCountDown
        this.onFinish = onFinish
    }

    /**
     * Delegates the nullable pintuanFlag to the isTrue extension.
     */
    val isPintuan: Boolean get() {
        return pintuanFlag.isTrue()
    }

    /**
     * Zero and negative sale prices both count as free.
     */
    val isfree: Boolean get() {
        return salePrice <= 0
    }

    /**
     * A card is in a reduce-time offer exactly when reducetimeActive is present; its contents are
     * not checked.
     */
    val isReduceTime: Boolean get() {
        return reducetimeActive != null
    }

    /**
     * Declared in the body rather than the constructor, so listeners are left out of parceling,
     * equality and copy(). A card rebuilt from a parcel has none until onCountDown is called
     * again.
     */
    private var onCountDown: (() -> Unit)? = null
    private var onFinish: (() -> Unit)? = null


    companion object CREATOR : Parcelable.Creator<Card> {
        /**
         * Reads fields in exactly the order writeToParcel writes them. Strings for non-null fields
         * are read with !!, so a parcel holding null in one of those slots throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): Card {
            return Card(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else {
                    // Each nullable object is preceded by a presence int: 0 means null, and any
                    // other value means its payload follows.
                    LiveCourse.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) null else {
                    DaliyPractice.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) null else {
                    parcel.readInt()
                },
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else {
                    (0 until parcel.readInt()).map { _ ->
                        Teacher.CREATOR.createFromParcel(parcel)
                    }
                },
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else {
                    // pintuanFlag takes two ints, presence first and then the boolean as 0 or 1,
                    // so all three states, including null, survive the round trip.
                    parcel.readInt() != 0
                },
                if (parcel.readInt() == 0) null else {
                    parcelableCreator<ReduceTimeActive>().createFromParcel(parcel)
                },
                parcel.readString()!!
            )
        }

        /**
         * Required by Parcelable.Creator for building arrays; every slot starts null.
         */
        override fun newArray(size: Int): Array<Card?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Compares field by field but leaves out refreshTime, dxRole and the listeners, so cards that
     * differ only there are equal. A card still equals itself through the identity check even when
     * it has a countdownTime.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and any object whose runtime class differs, subclasses included.
        if (javaClass != other?.javaClass) return false

        other as Card

        // Cards that carry a countdown time are never treated as equal
        if (countdownTime != null || other.countdownTime != null) return false
        if (countdownDoc != other.countdownDoc) return false
        if (buyCntName != other.buyCntName) return false
        if (buyCnt != other.buyCnt) return false
        if (id != other.id) return false
        if (image != other.image) return false
        if (imageV440 != other.imageV440) return false
        if (isBuy != other.isBuy) return false
        if (trySee != other.trySee) return false
        if (labelId != other.labelId) return false
        if (limitCnt != other.limitCnt) return false
        if (name != other.name) return false
        if (originalPrice != other.originalPrice) return false
        if (relaId != other.relaId) return false
        if (relaType != other.relaType) return false
        if (relaUrl != other.relaUrl) return false
        if (salePrice != other.salePrice) return false
        if (salePriceMax != other.salePriceMax) return false
        if (salePriceMin != other.salePriceMin) return false
        if (salePriceMaxName != other.salePriceMaxName) return false
        if (salePriceMinName != other.salePriceMinName) return false
        if (sortFlag != other.sortFlag) return false
        if (styleType != other.styleType) return false
        if (subtitle != other.subtitle) return false
        if (title != other.title) return false
        if (salePriceName != other.salePriceName) return false
        if (originalPriceName != other.originalPriceName) return false
        if (liveCourse != other.liveCourse) return false
        if (dailyPractice != other.dailyPractice) return false
        if (skuId != other.skuId) return false
        if (teacherAvatarList != other.teacherAvatarList) return false
        if (teacherShowList != other.teacherShowList) return false
        if (hbfqFreeNumMax != other.hbfqFreeNumMax) return false
        if (skuLabelList != other.skuLabelList) return false
        if (pintuanFlag != other.pintuanFlag) return false
        if (reducetimeActive != other.reducetimeActive) return false
        if (buyCntNameMlk != other.buyCntNameMlk) return false
        // countDown is mutable, so two equal cards stop being equal once only one of them ticks.
        if (countDown != other.countDown) return false

        return true
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the argument order in createFromParcel. A new field must be inserted
     * at the same position in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(countdownTime)
        parcel.writeString(countdownDoc)
        parcel.writeString(buyCntName)
        parcel.writeInt(buyCnt)
        parcel.writeInt(id)
        parcel.writeString(image)
        parcel.writeString(imageV440)
        parcel.writeInt(if (isBuy) 1 else 0)
        parcel.writeInt(if (trySee) 1 else 0)
        parcel.writeInt(labelId)
        parcel.writeInt(limitCnt)
        parcel.writeString(name)
        parcel.writeInt(originalPrice)
        parcel.writeInt(relaId)
        parcel.writeInt(relaType)
        parcel.writeString(relaUrl)
        parcel.writeInt(salePrice)
        parcel.writeInt(salePriceMax)
        parcel.writeInt(salePriceMin)
        parcel.writeString(salePriceMaxName)
        parcel.writeString(salePriceMinName)
        parcel.writeInt(sortFlag)
        parcel.writeInt(styleType)
        parcel.writeString(subtitle)
        parcel.writeString(title)
        parcel.writeString(salePriceName)
        parcel.writeString(originalPriceName)
        if (liveCourse == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            liveCourse.writeToParcel(parcel, flags);
        }
        if (dailyPractice == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            dailyPractice.writeToParcel(parcel, flags);
        }
        if (skuId == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(skuId);
        }
        // writeStringList accepts a null list, and createStringArrayList on the read side returns
        // null for it, so teacherAvatarList keeps its nullness; skuLabelList at its own position
        // relies on the same pairing.
        parcel.writeStringList(teacherAvatarList)
        if (teacherShowList == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // The list is written as a presence flag, a count, then each Teacher's own fields. The
            // reader loops that count times with Teacher.CREATOR.
            parcel.writeInt(teacherShowList.size);
            teacherShowList.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // Saves the current tick value, so a card passed mid-countdown resumes from the same
        // number. Its listeners are not carried along.
        parcel.writeLong(countDown)
        parcel.writeString(refreshTime)
        parcel.writeString(dxRole)
        parcel.writeInt(hbfqFreeNumMax)
        parcel.writeStringList(skuLabelList)
        if (pintuanFlag == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(if (pintuanFlag) 1 else 0)
        }
        if (reducetimeActive == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            reducetimeActive.writeToParcel(parcel, flags);
        }
        // Written last, matching the final readString in createFromParcel.
        parcel.writeString(buyCntNameMlk)
    }

}
