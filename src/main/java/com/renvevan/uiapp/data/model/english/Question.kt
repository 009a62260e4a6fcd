/*
 * Carries a question between screens as a Parcelable, and its defaults let it be built empty. A
 * Parcel stores no field names, so writeToParcel and CREATOR must list the fields in the same
 * order and with the same types. A new field must go at the same position in both.
 */
package com.renvevan.uiapp.data.model.english

import android.os.Parcel
import android.os.Parcelable

/**
 * One exercise question. Options 3 and 4 are "" when absent; exerciseAnswer is 1..4 and
 * numberAnswer the option the user chose (0 = not answered).
 */
class Question(
    var exerciseID: Int = 0,
    var topicID: Int = 0,
    var levelID: Int = 0,
    var exerciseTask: String = "",
    var exerciseQuestion: String = "",
    var exerciseOption1: String = "",
    var exerciseOption2: String = "",
    var exerciseOption3: String = "",
    var exerciseOption4: String = "",
    var exerciseAnswer: Int = 0,
    var numberAnswer: Int = 0,
    var exerciseExplanation: String = "",
    var exerciseExplanationEnglish: String = "",
    var isBookmark: Boolean = false
) : Parcelable {

    /**
     * The order is three ids, six strings, the correct answer, the chosen option, two explanation
     * strings, and then the bookmark written as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(exerciseID)
        dest.writeInt(topicID)
        dest.writeInt(levelID)
        dest.writeString(exerciseTask)
        dest.writeString(exerciseQuestion)
        dest.writeString(exerciseOption1)
        dest.writeString(exerciseOption2)
        dest.writeString(exerciseOption3)
        dest.writeString(exerciseOption4)
        dest.writeInt(exerciseAnswer)
        dest.writeInt(numberAnswer)
        dest.writeString(exerciseExplanation)
        dest.writeString(exerciseExplanationEnglish)
        dest.writeInt(if (isBookmark) 1 else 0)
    }

    /**
     * 0 means the contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        // Reads the fields in the order writeToParcel writes them
        @JvmField
        val CREATOR = object : Parcelable.Creator<Question> {
            // readString can return null, so each null becomes "" to keep the fields non-null.
            override fun createFromParcel(source: Parcel): Question = Question(
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readInt(),
                source.readInt(),
                source.readString() ?: "",
                source.readString() ?: "",
                source.readInt() == 1
            )

            // The platform calls this to build typed arrays when it reads arrays of this class
            // from a Parcel.
            override fun newArray(size: Int): Array<Question?> = arrayOfNulls(size)
        }
    }
}
