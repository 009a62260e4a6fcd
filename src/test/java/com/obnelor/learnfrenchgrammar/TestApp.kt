package com.obnelor.learnfrenchgrammar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renvevan.nsfeedback.data.rest.FeedbackApiClient
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.list_quiz.ExerciseModel
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingClientLifecycle
import com.renvevan.uiapp.utils.billing.BillingManager
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import supportserver.SupportServer

/** Test helpers: the app started as Android starts it, with the process state of a fresh start. */
object TestApp {
    /** Clears what a process keeps between Robolectric tests (singletons, EventBus subscribers). */
    fun reset() {
        listOf(
            BillingManager::class.java to "mInstance", BillingClientLifecycle::class.java to "INSTANCE",
            AdManager::class.java to "singleton", EventBus::class.java to "defaultInstance"
        ).forEach { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, null) }
        val fresh = AppLayer()
        AppLayer::class.java.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(AppLayer.instance, it.get(fresh)) }
        ExerciseModel.instance = null
        FirebaseRemoteConfig.getInstance().setDefaults(emptyMap())
        SharePreferencesManager::class.java.getDeclaredField("preferences").apply { isAccessible = true }
            .set(SharePreferencesManager.instance, null)
    }

    /** Starts [intent] (default: the LAUNCHER intent) and each activity it starts; returns the last. */
    fun start(intent: Intent? = null): Activity {
        val app = RuntimeEnvironment.getApplication()
        var next: Intent? = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (next != null) {
            println("start " + next.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, next).setup().get()
            idle()
            next = shadowOf(activity).nextStartedActivity
        }
        return activity!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds (network answers arrive on other threads). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        idle()
    }

    /** A support server on a free local port, with the app pointed at it. */
    fun server(): SupportServer = SupportServer.start(0).also {
        FeedbackApiClient.baseUrl = "http://localhost:" + it.port() + "/"
    }
}
