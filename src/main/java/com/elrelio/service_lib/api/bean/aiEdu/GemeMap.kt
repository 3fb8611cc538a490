/*
 * Describes a map as two Boolean flags plus a list of GamePlate entries, moved through an Android
 * Parcel in one field order shared by writeToParcel and the constructor.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

/*地图实体类*/
data class GemeMap(
    val isGxt: Boolean,
    val mapName: Boolean,
    val plateList: List<GamePlate>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        // size first, then each plate written without a null marker
        List(parcel.readInt()) { GamePlate.CREATOR.createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(if (isGxt) 1 else 0)
        parcel.writeInt(if (mapName) 1 else 0)
        // The count must precede the plates because the constructor reads it to know how many
        // plates to rebuild; an empty list writes only 0.
        parcel.writeInt(plateList.size)
        plateList.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GemeMap> {
        override fun createFromParcel(parcel: Parcel): GemeMap {
            return GemeMap(parcel)
        }

        override fun newArray(size: Int): Array<GemeMap?> {
            return arrayOfNulls(size)
        }
    }
}
