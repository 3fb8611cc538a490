/*
 * Moves one question record, made of nullable numbers, text, flags, a nested video and a list of
 * options, through an Android Parcel. writeToParcel writes the properties in constructor order,
 * and the CREATOR companion reads the same sequence back, so the two must stay in step field for
 * field. Each nullable number or boolean is written after an int presence flag. Strings and the
 * string list rely on the Parcel's own null handling. The nested video and options use their own
 * parcel code.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable
import com.elrelio.service_lib.api.bean.QuesVideo

/**
 * Every property is nullable, so any subset may be absent. analysisVideo is the only var and can
 * be replaced after construction. Data class equality, hashCode and copy cover all of the
 * properties.
 */
data class QuesX(
    val aSelect: Int?,
    val accuracy: String?,
    val accuracyNum: Int?,
    val analysis: String?,
    val analysisQrcode: String?,
    var analysisVideo: QuesVideo?,
    val bSelect: Int?,
    val beginTime: Long?,
    val cSelect: Int?,
    val childList: List<String>?,
    val childQuesCnt: Int?,
    val childQuesNum: Int?,
    val content: String?,
    val correctNum: Int?,
    val dSelect: Int?,
    val didNum: Int?,
    val eSelect: Int?,
    val errorLikelyOption: String?,
    val fSelect: Int?,
    val gSelect: Int?,
    val id: Int?,
    val isRelaCourse: Boolean?,
    val knowId: Int?,
    val knowName: String?,
    val optionList: List<TaskQuesOption>?,
    val paperName: String?,
    val parentId: Int?,
    val parentType: Int?,
    val quesType: Int?,
    val quesTypeName: String?,
    val score: Int?,
    val scoreName: String?,
    val sectionId: Int?,
    val sectionIds: String?,
    val shareUrl: String?,
    val sign: String?,
    val subject: Int?,
    val subjectName: String?,
    val title: String?,
    val userCollect: Boolean?,
    val userSign: String?
) : Parcelable {
    /**
     * Android finds the rebuild logic through a static field named CREATOR. Naming the companion
     * CREATOR makes Kotlin emit that static field.
     */
    companion object CREATOR : Parcelable.Creator<QuesX> {
        override fun createFromParcel(parcel: Parcel): QuesX {
            // Kotlin evaluates constructor arguments left to right, so the reads consume the
            // parcel in the order writeToParcel wrote it. Inserting, removing or reordering one
            // argument shifts every later read. In each nullable number, the first readInt is the
            // presence flag, and the value is read only when that flag is non-zero.
            return QuesX(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else QuesVideo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),

                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()!=0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    // For example, two options were written as 1, 2, option one, option two, and
                    // repeat(2) reads both back. An empty list was written as 1, 0 and comes back
                    // as an empty list, not null.
                    ArrayList<TaskQuesOption>().apply {
                        repeat(parcel.readInt()) {
                            // Each element must be read with the layout its TaskQuesOption
                            // writeToParcel produced, or every later field misaligns.
                            add(TaskQuesOption.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()!=0,
                parcel.readString(),
            )
        }

        /**
         * Gives an array of the requested size filled with null, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<QuesX?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero declares that the flattened data holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable numbers are written as 1 then the value, or as a lone 0 when null. For example,
     * aSelect = 5 writes 1, 5, and aSelect = null writes 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The let block ends in writeInt, which returns non-null Unit, so the elvis fallback runs
        // only when the property itself is null.
        aSelect?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // writeString accepts null, and readString gives it back as null, so text fields need no
        // separate flag.
        parcel.writeString(accuracy)
        accuracyNum?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(analysis)
        parcel.writeString(analysisQrcode)
        // The video writes its own layout right after the flag. createFromParcel reads it with
        // QuesVideo.CREATOR, so the two must agree.
        analysisVideo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        bSelect?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // beginTime is a Long, so it is written with writeLong and read with readLong. Using int
        // width here would shift every field after it.
        beginTime?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        cSelect?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // writeStringList records null itself, and createStringArrayList returns null for it, so
        // no presence flag is written here.
        parcel.writeStringList(childList)
        childQuesCnt?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        childQuesNum?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(content)
        correctNum?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        dSelect?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        didNum?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        eSelect?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(errorLikelyOption)
        fSelect?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        gSelect?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // Booleans take two ints: a flag, then 1 or 0. true writes 1, 1, false writes 1, 0, and
        // null writes 0. The reader treats any non-zero second int as true.
        isRelaCourse?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it)1 else 0)
        } ?: parcel.writeInt(0)
        knowId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(knowName)
        // The list is written as a flag, then the count, then each option in order. The reader
        // uses the count to know how many options to rebuild.
        optionList?.let { options ->
            parcel.writeInt(1)
            parcel.writeInt(options.size)
            options.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(paperName)
        parentId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parentType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        quesType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(quesTypeName)
        score?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(scoreName)
        sectionId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(sectionIds)
        parcel.writeString(shareUrl)
        parcel.writeString(sign)
        subject?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(subjectName)
        parcel.writeString(title)
        // Uses the same two-int boolean layout as isRelaCourse.
        userCollect?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // userSign is the last value written and the last argument read. A new property must go at
        // the same position in both this method and createFromParcel.
        parcel.writeString(userSign)
    }
}
