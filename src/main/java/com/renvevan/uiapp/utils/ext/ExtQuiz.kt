package com.renvevan.uiapp.utils.ext

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renvevan.uiapp.ui.list_quiz.ExerciseModel

/**
 * Puts the quiz's progress back to the first question.
 */
fun resetDataProgressbarAnswer() {
    ExerciseModel.instance?.progressAnswer = 0
}

// Remote-config flags; off (false or "") until the remote value is set.
fun activeRateApp(): Boolean {
    return FirebaseRemoteConfig.getInstance().getBoolean("active_rate_app")
}

fun activeTextHtmlKey(): String {
    return FirebaseRemoteConfig.getInstance().getString("active_text_html")
}

fun activeAdsNativeResultAnswerScreen(): Boolean {
    return FirebaseRemoteConfig.getInstance().getBoolean("active_ads_native_result_answer_screen")
}
