package com.renvevan.uiapp.data.model.english

/**
 * A topic of a level. score is the stored lesson score, total its number of questions.
 */
data class Topics(
    var topicID: Int,
    var topicName: String,
    var levelID: Int,
    var score: Int = 0,
    var total: Int = 0
) {
    val lessonID: Int
        get() = topicID
    val lessonName: String
        get() = topicName
}
