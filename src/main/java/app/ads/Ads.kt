/*
 * Builds the app's ongoing notifications from a custom RemoteViews layout and puts the owning
 * service in the foreground. createRemoteViews wires each button to an in-app broadcast, and
 * buildNotification makes the low-importance channel and the builder. Each public builder posts a
 * start-foreground Runnable to the main thread. It then returns the builder so the caller can
 * change the notification later.
 */
package app.ads

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.files.ops.StartForegroundBuilderRunnable
import app.files.ops.StartForegroundRunnable
import com.qualedex.game.recorder.R

private const val NOTIFICATION_CHANNEL = "game_recorder"

// Each button sends ACTION_NOTIFICATION with its value, which GameService's receiver reads
fun createRemoteViews(context: Context, layoutId: Int): RemoteViews {
    val views = RemoteViews(context.packageName, layoutId)
    // The recording layout gets the pause, stop and screenshot buttons. Any other layout id gets
    // the five idle buttons.
    val buttons = if (layoutId == R.layout.notification_recording) {
        mapOf(R.id.nt_pause_recording to 7, R.id.nt_stop_recording to 8, R.id.nt_screenshot_recording to 9)
    } else {
        mapOf(R.id.nt_start_recording to 2, R.id.nt_screenshot to 3, R.id.nt_settings to 4, R.id.nt_home to 5, R.id.nt_exit to 6)
    }
    for ((id, value) in buttons) {
        // setPackage keeps the broadcast inside this app.
        val intent = Intent("com.qualedex.game.recorder.ACTION_NOTIFICATION")
            .setPackage(context.packageName)
            .putExtra("com.qualedex.game.recorder.ACTION_NOTIFICATION", value)
        // The button value is also the request code. The intents share one action and differ only
        // in extras, which Intent matching ignores, so with a single code FLAG_UPDATE_CURRENT
        // would make every button send the last value.
        views.setOnClickPendingIntent(
            id, PendingIntent.getBroadcast(context, value, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }
    return views
}

fun buildFloatingNotification(context: Context, manager: NotificationManager, views: RemoteViews): NotificationCompat.Builder {
    val builder = buildNotification(context, manager, views)
    // The cast throws ClassCastException unless context is a Service. The foreground start runs
    // later on the main looper, after this function has returned.
    Handler(Looper.getMainLooper()).post(StartForegroundBuilderRunnable(context as Service, builder))
    return builder
}

fun buildRecordingNotification(context: Context, manager: NotificationManager, views: RemoteViews): NotificationCompat.Builder {
    val builder = buildNotification(context, manager, views)
    // Unlike the floating variant, this builds the Notification once here and hands the finished
    // object to the runnable.
    Handler(Looper.getMainLooper()).post(StartForegroundRunnable(context as Service, builder.build()))
    return builder
}

private fun buildNotification(context: Context, manager: NotificationManager, views: RemoteViews): NotificationCompat.Builder {
    // Channels exist only from Android 8.0. Creating an existing id again keeps the one channel,
    // so calling this for every notification is fine.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(
            NotificationChannel(NOTIFICATION_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
    }
    // PRIORITY_LOW applies below 8.0, where the channel id is ignored. setOngoing stops the user
    // from swiping the notification away.
    return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
        .setSmallIcon(R.drawable.ic_game)
        .setCustomContentView(views)
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_LOW)
}
