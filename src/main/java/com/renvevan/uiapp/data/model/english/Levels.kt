package com.renvevan.uiapp.data.model.english

data class Levels(var levelID: Int, var levelName: String, var sort: Int) {
    // Title of this level's mixed test
    val mixedName: String
        get() = "Mixed test $levelName"
}
