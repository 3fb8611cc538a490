/*
 * Groups the gates of one map level and assigns each gate a layout position from how many gates
 * there are. The parcel holds id, level, remark and updateTime, then the gate count, then each
 * gate in GameGate's own format. Each position setter acts only when the list has its exact size
 * and otherwise does nothing. They change the shared GameGate objects in place.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class GameLevel(val id :Int,val level:Int,val remark:String,val updateTime :String,var gateList:List<GameGate>):Parcelable{

    /**
     * The run block reads the count first, then exactly that many gates, because each GameGate
     * read consumes the parcel in sequence.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.run {
            val gateLevelList = mutableListOf<GameGate>()
            val size = parcel.readInt()
            repeat(size){
                val gateLevel = GameGate.createFromParcel(parcel)
                gateLevelList.add(gateLevel)
            }
            gateLevelList
        }
    ){ }


    /**
     * Keeps only the first gate and throws if the list is empty. For example, a 3-gate list
     * becomes a 1-gate list, after which only setLeftPosition, setRightPosition or
     * setNodeGatePosition apply.
     */
    fun removeOther(){
       gateList = gateList.subList(0,1)
    }

    /**
     * Unlike the other setters, this one has no size check, so it needs a non-empty list and
     * touches only the first gate.
     */
    fun setNodeGatePosition() {
       gateList.get(0).position = GatePosition.NODE
    }

    /**
     * 关卡数为3时，依次设为左、中、右三岔路位置
     */
    fun setThreeLinePosition() {
        // A 4-gate list fails this check and is left unchanged.
        if(gateList.size == 3){
            gateList.get(0).setLeftLinePosition()
            gateList.get(1).setMiddleLinePosition()
            gateList.get(2).setRightLinePosition()
        }
    }

    fun setTwoLinePosition() {
        if(gateList.size == 2){
            gateList.get(0).setLeftLinePosition()
            gateList.get(1).setRightLinePosition()
        }
    }

    fun setLeftPosition() {
        if(gateList.size == 1){
            gateList.get(0).setLeftLinePosition()
        }
    }
    fun setRightPosition() {
        if(gateList.size == 1){
            gateList.get(0).setRightLinePosition()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(level)
        parcel.writeString(remark)
        parcel.writeString(updateTime)

        // The count goes first so the constructor knows how many gates to read.
        parcel.writeInt(gateList.size)
        this.gateList.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameLevel?> {
        override fun createFromParcel(parcel: Parcel): GameLevel {
            return GameLevel(parcel)
        }

        override fun newArray(size: Int): Array<GameLevel?> {
            return arrayOfNulls(size)
        }
    }


}
