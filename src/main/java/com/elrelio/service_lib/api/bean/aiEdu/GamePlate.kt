/*
 * Holds one plate of a game map with its optional list of levels, and moves it across Android
 * `Parcel`s. `writeToParcel` writes every field in a fixed order. The `Parcel` constructor,
 * reached through `CREATOR`, reads the fields back in that same order. `toAiEduPlateType` turns
 * the `subject` number and the `isGxt` flag into an `AiEduTabSubject` tab, or null.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class GamePlate(
    val id:Long,
    val isGxt: Boolean,
    val backgroundUrl:String,
    val coverUrl:String,
    val elementUrl:String,
    val plateName: String,
    var mapData:MutableList<GameLevel>?,
    val subject:Int,
    val curPlate:Boolean,
    val finishPlate:Boolean,
    val gateNum:Int,
    val passGateNum:Int,
    val sortFlag:Int
):Parcelable {


    /**
     * Reads must follow exactly the order used in `writeToParcel`. Booleans come back from ints,
     * where any nonzero value means true. The four strings use `!!`, so a null string in the
     * parcel throws `NullPointerException`.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        // presence flag, then size, then the items
        if (parcel.readInt() == 0) null else ArrayList<GameLevel>().apply {
            val len = parcel.readInt()
            for (i in 0 until len){
                add(GameLevel.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Any new field must go in here and in the `Parcel` constructor at the same position, or every
     * later read gets shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(if (isGxt) 1 else 0)
        parcel.writeString(backgroundUrl)
        parcel.writeString(coverUrl)
        parcel.writeString(elementUrl)
        parcel.writeString(plateName)
        // A null list writes a single 0, while an empty list writes 1 and then size 0, so the
        // reader gives back an empty list and not null.
        if (mapData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mapData!!.size)
            for (item in mapData!!) {
                // Each level writes itself inline, and the matching `createFromParcel` reads it
                // back from the same spot.
                item.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(subject)
        parcel.writeInt(if (curPlate) 1 else 0)
        parcel.writeInt(if (finishPlate) 1 else 0)
        parcel.writeInt(gateNum)
        parcel.writeInt(passGateNum)
        parcel.writeInt(sortFlag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR:Parcelable.Creator<GamePlate>{
        override fun createFromParcel(parcel: Parcel): GamePlate {

            return GamePlate(parcel)
        }

        override fun newArray(size: Int): Array<GamePlate?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The `subject` int is compared as its decimal string. For example, `subject` 1 with `isGxt`
     * false gives `LOGIC`, `subject` 2 with `isGxt` true gives `GXT_MATH`, and any other number
     * such as 3 gives null.
     */
    fun toAiEduPlateType():AiEduTabSubject?{

        return when(subject.toString()){

            "1"->{
                when(isGxt){
                    false->AiEduTabSubject.LOGIC
                    true->AiEduTabSubject.GXT_LOGIC
                }
            }

            "2"->{
                when(isGxt){
                    false->AiEduTabSubject.MATH
                    true->AiEduTabSubject.GXT_MATH
                }
            }

            else->null
        }

    }


}
