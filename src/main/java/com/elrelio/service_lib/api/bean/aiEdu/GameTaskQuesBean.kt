/*
 * Carries a gate task's question data, with every field nullable, across `Parcel`s. Each nullable
 * number, boolean or nested object is written after an int flag, 0 for null and 1 for present.
 * Strings rely on `writeString`/`readString`, which carry null on their own. The constructor
 * checks each flag before reading the value, so both sides must keep the same field order.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class GameTaskQuesBean(val beginTime:Long?,
    val examQuesCnt:Int?,
    val guide:String?,
    val name:String?,
    val paper:QuesTaskPaper?,
    val passQuesCnt:Int?,
    val showGuide:Boolean?,
    val subtitle:String?,
    val dialog: GateTaskDialog?):Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else QuesTaskPaper.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else GateTaskDialog.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        if (beginTime == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeLong(beginTime)
        }

        if (examQuesCnt == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(examQuesCnt)
        }
        parcel.writeString(guide)
        parcel.writeString(name)

        if (paper == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // `paper` writes its own fields directly after the flag, matching the inline read in
            // the constructor.
            paper.writeToParcel(parcel, flags)
        }

        if (passQuesCnt == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(passQuesCnt)
        }

        if (showGuide == null){
            parcel.writeInt(0)

        }else{

            parcel.writeInt(1)
            // The second int holds the boolean value, and the constructor reads it back as nonzero
            // means true.
            parcel.writeInt(if (showGuide) 1 else 0)
        }

        parcel.writeString(subtitle)

        if (dialog == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            dialog.writeToParcel(parcel, flags)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameTaskQuesBean> {
        override fun createFromParcel(parcel: Parcel): GameTaskQuesBean {
            return GameTaskQuesBean(parcel)
        }

        override fun newArray(size: Int): Array<GameTaskQuesBean?> {
            return arrayOfNulls(size)
        }
    }

}
