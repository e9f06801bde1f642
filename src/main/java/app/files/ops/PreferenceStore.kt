/*
 * Gives typed access to the app's settings, all kept in the default SharedPreferences file. Kotlin
 * extension properties cover storage paths, tree URIs and flags. The PreferenceStore object wraps
 * these and the recording settings as JvmStatic calls for Java. Writes use apply, so they are
 * queued rather than committed before the call returns.
 */
package app.files.ops

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import androidx.preference.PreferenceManager

internal val Context.prefs: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

// the stored SD card path, else the first secondary volume the system keeps an app folder on
val Context.sdCardPath: String
    get() = prefs.getString("SD_CARD_PATH", "")!!.ifEmpty {
        // getExternalFilesDirs lists the primary volume first, so drop(1) skips it, and null
        // entries are volumes not currently available. For example,
        // /storage/1A2B-3C4D/Android/data/... gives /storage/1A2B-3C4D. If no volume is found, the
        // result is an empty string.
        getExternalFilesDirs(null).drop(1).firstOrNull { it != null }?.absolutePath?.substringBefore("/Android/") ?: ""
    }

val Context.internalStoragePath: String
    get() = getEmulatedStoragePath()

/**
 * An empty string means no URI is stored.
 */
var Context.treeUri: String
    get() = prefs.getString("TREE_URI", "")!!
    set(value) = prefs.edit().putString("TREE_URI", value).apply()

var Context.otgTreeUri: String
    get() = prefs.getString("OTG_TREE_URI", "")!!
    set(value) = prefs.edit().putString("OTG_TREE_URI", value).apply()

var Context.otgPartition: String
    get() = prefs.getString("OTG_PARTITION", "")!!
    set(value) = prefs.edit().putString("OTG_PARTITION", value).apply()

var Context.otgRealPath: String
    get() = prefs.getString("OTG_REAL_PATH", "")!!
    set(value) = prefs.edit().putString("OTG_REAL_PATH", value).apply()

// the callback handleSafPermission parks until the tree picker answers
var Activity.safPermissionCallback: ((Boolean) -> Unit)?
    get() = PendingCallbackHolder.callback
    set(value) {
        // PermissionHost writes the same slot directly, so whichever caller writes last wins.
        PendingCallbackHolder.callback = value
    }

/**
 * Defaults to true when unset.
 */
fun Context.keepLastModified() = prefs.getBoolean("KEEP_LAST_MODIFIED", true)

// set by the billing answer only
var Context.isPro: Boolean
    get() = prefs.getBoolean("IS_PRO", false)
    set(value) = prefs.edit().putBoolean("IS_PRO", value).apply()

fun setOverlayWarningShown(context: Context, shown: Boolean) {
    context.prefs.edit().putBoolean("OVERLAY_WARNING", shown).apply()
}

fun setUseOverlay(context: Context, useOverlay: Boolean) {
    context.prefs.edit().putBoolean("USE_OVERLAY", useOverlay).apply()
}

object PreferenceStore {
    /**
     * The !! means a null context throws NullPointerException.
     */
    private fun prefs(context: Context?) = context!!.prefs

    /**
     * Recording settings come back as strings for callers to parse.
     */
    @JvmStatic
    fun getBitRate(context: Context?): String? = prefs(context).getString("BIT_RATE", "8000000")

    @JvmStatic
    fun getResolution(context: Context?): String? = prefs(context).getString("RESOLUTION", "720")

    @JvmStatic
    fun getFrameRate(context: Context?): String? = prefs(context).getString("FRAME_RATE", "30")

    @JvmStatic
    fun getOrientation(context: Context?): String? = prefs(context).getString("ORIENTATION", "0")

    @JvmStatic
    fun getCountDown(context: Context?): String? = prefs(context).getString("COUNTDOWN", "0")

    @JvmStatic
    fun isAudioOn(context: Context?) = prefs(context).getBoolean("AUDIO", true)

    @JvmStatic
    fun isHideFloatRecording(context: Context?) = prefs(context).getBoolean("HIDE_FLOAT_BUTTON", false)

    /**
     * Without a stored folder, this uses GameRecorder under the primary external storage.
     */
    @JvmStatic
    fun getSaveRecordingsFolder(context: Context?): String =
        prefs(context).getString("SAVE_RECORDINGS", null) ?: Environment.getExternalStorageDirectory().absolutePath + "/GameRecorder"

    /**
     * Screenshots go under the recordings folder, for example .../GameRecorder/Screenshots.
     */
    @JvmStatic
    fun getSaveScreenShotFolder(context: Context?) = getSaveRecordingsFolder(context) + "/Screenshots"

    /**
     * -1 means no position is stored.
     */
    @JvmStatic
    fun getFloatingX(context: Context) = prefs(context).getInt("FLOATING_X", -1)

    @JvmStatic
    fun setFloatingX(context: Context, x: Int) = prefs(context).edit().putInt("FLOATING_X", x).apply()

    @JvmStatic
    fun getFloatingY(context: Context) = prefs(context).getInt("FLOATING_Y", -1)

    @JvmStatic
    fun setFloatingY(context: Context, y: Int) = prefs(context).edit().putInt("FLOATING_Y", y).apply()

    /**
     * This reads the same IS_PRO flag that the billing code sets through Context.isPro.
     */
    @JvmStatic
    fun isPro(context: Context?) = context!!.isPro

    @JvmStatic
    fun getDateFormat(context: Context?) = "dd.MM.yyyy"

    @JvmStatic
    fun getOtgTreeUri(context: Context) = context.otgTreeUri

    @JvmStatic
    fun getOtgPartition(context: Context) = context.otgPartition

    @JvmStatic
    fun getOtgRealPath(context: Context) = context.otgRealPath

    @JvmStatic
    fun getInternalStoragePath(context: Context) = context.internalStoragePath

    @JvmStatic
    fun setTreeUri(context: Context, uri: String) {
        context.treeUri = uri
    }

    @JvmStatic
    fun isKeepLastModified(context: Context) = context.keepLastModified()
}
