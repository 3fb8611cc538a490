/*
 * Holds one study record's status, scores, stage details and an optional list of StagePowerVo so
 * Android can pass it between components as a Parcelable. A Parcel stores no field names, so
 * writeToParcel and Creator.createFromParcel must write and read the same fields in exactly the
 * same order. A field added in one place must go at the same position in the other. The nullable
 * list is framed by a presence flag, a size and a flag for each element.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class AIDXStudy(var aidxStatus: Int,
                     val beginTime: String?,
                     val creater: String?,
                     val dxRole: String?,
                     val id: String?,
                     val powerList: List<StagePowerVo?>?,
                     val progressBarDoc: String?,
                     val remark: String?,
                     val scoreAim: Int = 0,
                     val scoreCur: Int = 0,
                     val scoreReach: Int = 0,
                     val stageCur: String?,
                     val stageCurName: String?,
                     val updater: String?,
                     val userid: String?,
                     val version: String?,
                     //是否需要生成，1为开始生成.2:生成成功.-10网络异常.3:生成失败
                     val genFlag: Int, val routerUrl: String?) : Parcelable {
    /**
     * Named values for genFlag: the codes listed in its comment, plus 0 for NOT_GEN.
     */
    companion object {
        val NOT_GEN = 0
        val GEN_LOADING = 1
        val GENED = 2
        val GEN_ERROR = 3
        val NET_WORK_ERROR = -10

        @JvmField
        val CREATOR: Parcelable.Creator<AIDXStudy> = Creator()
    }

    class Creator : Parcelable.Creator<AIDXStudy> {
        override fun createFromParcel(`in`: Parcel): AIDXStudy {
            val aidxStatus = `in`.readInt()
            val beginTime = `in`.readString()
            val creater = `in`.readString()
            val dxRole = `in`.readString()
            val id = `in`.readString()
            // a leading flag tells whether the list was written at all
            var powerList: ArrayList<StagePowerVo?>? = null
            // A null list arrives as a lone 0 here, while an empty list arrives as 1 then size 0,
            // so the reader tells null and empty apart.
            if (`in`.readInt() != 0) {
                val size = `in`.readInt()
                powerList = ArrayList(size)
                for (i in 0 until size) {
                    // Each element is preceded by its own flag, and StagePowerVo.CREATOR reads the
                    // element's fields right after it; [a, null] is written as 1, 2, 1, a's
                    // fields, 0.
                    powerList.add(if (`in`.readInt() == 0) null else StagePowerVo.CREATOR.createFromParcel(`in`))
                }
            }
            val progressBarDoc = `in`.readString()
            val remark = `in`.readString()
            val scoreAim = `in`.readInt()
            val scoreCur = `in`.readInt()
            val scoreReach = `in`.readInt()
            val stageCur = `in`.readString()
            val stageCurName = `in`.readString()
            val updater = `in`.readString()
            val userid = `in`.readString()
            val version = `in`.readString()
            val genFlag = `in`.readInt()
            val routerUrl = `in`.readString()
            return AIDXStudy(aidxStatus, beginTime, creater, dxRole, id, powerList, progressBarDoc, remark,
                    scoreAim, scoreCur, scoreReach, stageCur, stageCurName, updater, userid, version,
                    genFlag, routerUrl)
        }

        /**
         * Android uses this when it unparcels arrays of AIDXStudy; the slots start null and are
         * filled afterward.
         */
        override fun newArray(size: Int): Array<AIDXStudy?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every write here must match the read order in Creator.createFromParcel, or later fields
     * shift and read garbage.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(aidxStatus)
        dest.writeString(beginTime)
        dest.writeString(creater)
        dest.writeString(dxRole)
        dest.writeString(id)
        if (powerList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(powerList.size)
            for (vo in powerList) {
                if (vo == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    vo.writeToParcel(dest, flags)
                }
            }
        }
        dest.writeString(progressBarDoc)
        dest.writeString(remark)
        dest.writeInt(scoreAim)
        dest.writeInt(scoreCur)
        dest.writeInt(scoreReach)
        dest.writeString(stageCur)
        dest.writeString(stageCurName)
        dest.writeString(updater)
        dest.writeString(userid)
        dest.writeString(version)
        dest.writeInt(genFlag)
        dest.writeString(routerUrl)
    }
}
