/*
 * Android Service whose task-removal callback only runs the inherited Service handling.
 */
package com.renvevan.uiapp.utils.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class LyfecycleService : Service() {
    override fun onBind(intent: Intent): IBinder {
        TODO("not implemented");
    }

    /**
     * Invoked by Android when the user removes the app's task.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
    }
}
