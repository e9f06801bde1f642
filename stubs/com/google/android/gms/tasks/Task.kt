// Stand-in for Google Play services' Task (play-services-tasks), not served here: a task that is already complete.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

/**
 * The outcome is fixed, and no result or exception is kept, unlike Play services' Task.
 */
class Task<T>(val isSuccessful: Boolean) {
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { if (!activity.isDestroyed) listener.onComplete(this) }
        return this
    }
}
