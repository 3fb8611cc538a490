/*
 * Holds a card-list label that can be passed between Android components through a hand-written
 * Parcelable, and styleType also serves as its list row type. writeToParcel and
 * Creator.createFromParcel must stay field-for-field in the same order, because the parcel stores
 * no field names.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class CourseChildLabel(
    val subjectTopImg: Capsule? = null,
    val capsule: Capsule? = null,
    val cardList: List<Card>,
    val id: Int,
    val name: String,
    val parentId: Int,
    val roleId: Int,
    val sortFlag: Int,
    val showCnt: Int,
    val styleType: Int,
    var isFirstLabel: Boolean = false
) : MultiItemEntity, Parcelable {
	
	override fun getItemType(): Int {
        return styleType
    }

	override fun writeToParcel(parcel: Parcel , flags: Int) {
		// Each nullable Capsule is written after a 1 or 0 flag, and the card list after its size,
		// so the reader knows whether nested objects follow and how many.
		if (subjectTopImg == null) parcel.writeInt(0) else {
			parcel.writeInt(1)
			subjectTopImg.writeToParcel(parcel , flags)
		}
		if (capsule == null) parcel.writeInt(0) else {
			parcel.writeInt(1)
			capsule.writeToParcel(parcel , flags)
		}
		parcel.writeInt(cardList.size)
		cardList.forEach { it.writeToParcel(parcel , flags) }
		parcel.writeInt(id)
		parcel.writeString(name)
		parcel.writeInt(parentId)
		parcel.writeInt(roleId)
		parcel.writeInt(sortFlag)
		parcel.writeInt(showCnt)
		parcel.writeInt(styleType)
		// Booleans are written as 1 or 0, and the reader treats any nonzero value as true.
		parcel.writeInt(if (isFirstLabel) 1 else 0)
	}
	
	override fun describeContents(): Int {
		return 0
	}
	
	class Creator : Parcelable.Creator<CourseChildLabel> {
		override fun createFromParcel(parcel: Parcel): CourseChildLabel {
			// Reads must follow the exact write order, because a missing or reordered write would
			// shift every later field.
			val subjectTopImg = if (parcel.readInt() != 0) Capsule.CREATOR.createFromParcel(parcel) else null
			val capsule = if (parcel.readInt() != 0) Capsule.CREATOR.createFromParcel(parcel) else null
			val size = parcel.readInt()
			val cardList = ArrayList<Card>(size)
			repeat(size) {
				cardList.add(Card.CREATOR.createFromParcel(parcel))
			}
			// Constructor arguments are evaluated left to right, which matches the write order
			// from id through isFirstLabel.
			return CourseChildLabel(
				subjectTopImg ,
				capsule ,
				cardList ,
				parcel.readInt() ,
				parcel.readString()!! ,
				parcel.readInt() ,
				parcel.readInt() ,
				parcel.readInt() ,
				parcel.readInt() ,
				parcel.readInt() ,
				parcel.readInt() != 0
			)
		}
		
		override fun newArray(size: Int): Array<CourseChildLabel?> {
			return arrayOfNulls(size)
		}
	}
	
	companion object {
		/**
		 * JvmField exposes CREATOR as a static field, which is how Android finds the Parcelable
		 * creator.
		 */
		@JvmField
		val CREATOR: Parcelable.Creator<CourseChildLabel> = Creator()
	}

}
