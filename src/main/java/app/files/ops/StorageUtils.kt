/*
 * Top-level helpers for a storage and media app that cover file paths and sizes, SD card and USB
 * (OTG) storage reached through the Storage Access Framework, MediaStore sync, and theming of
 * views and dialogs. A path is classified by prefix against the context's stored sdCardPath,
 * otgRealPath and internalStoragePath. It then goes either to java.io.File or to a DocumentFile
 * built from the persisted treeUri or otgTreeUri. Renames and deletes run work through
 * runInBackground, and then rescanPaths notifies the media scanner and calls the caller's callback
 * once every path has been reported. getOtgDocFile fills in otgPartition and otgRealPath lazily on
 * first use, so later OTG prefix checks depend on that call having happened.
 */
package app.files.ops

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.hardware.usb.UsbManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.documentfile.provider.DocumentFile
import androidx.preference.PreferenceManager

import app.data.model.FileItem
import app.filepicker.adapter.ColoredArrayAdapter

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualedex.game.recorder.R

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.math.roundToInt

/**
 * Fixed list of candidate mount directories for removable cards and USB disks, kept in this order.
 */
@SuppressLint("SdCardPath")
val SD_CARD_PATHS = arrayListOf(
    "/storage/extsdcard",
    "/storage/sdcard1",
    "/storage/sdcard0/external_sdcard",
    "/mnt/extsdcard", "/mnt/sdcard/external_sd",
    "/removable/microsd",
    "/mnt/external_sd", "/mnt/media_rw/sdcard1",
    "/mnt/emmc",
    "/storage/external_SD",
    "/storage/ext_sd",
    "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4",
    "/sdcard1",
    "/storage/removable/sdcard1",
    "/sdcard2",
    "/storage/usbdisk0", "/storage/usbdisk1", "/storage/usbdisk2"
)

/**
 * Everything after the last '/', so "/a/b/c.mp4" gives "c.mp4"; a string without '/' is returned
 * whole, since lastIndexOf gives -1 and substring starts at 0.
 */
fun String.getFileNameFromPath() = substring(lastIndexOf("/") + 1)

/**
 * The directory flag goes through isPathDirectory, so OTG paths are checked via DocumentFile
 * rather than File.
 */
fun File.toFileDirItem(context: Context) = FileItem(absolutePath, name, isPathDirectory(context, absolutePath), 0, length(), lastModified())

fun String.getFileExtension(): String {
    // Without a '.', lastIndexOf is -1 and the whole string is returned, which then matches no
    // entry in getTypeOfExtension.
    return substring(this.lastIndexOf(".") + 1)
}

/**
 * The MIME type is looked up from the lower-cased extension, so "CLIP.MP4" gives "video/mp4";
 * unknown extensions give an empty string.
 */
fun String.getTypeOfExtension(): String {
    val map = HashMap<String, String>()
    map["3gp"] = "video/3gpp"
    map["avi"] = "video/x-msvideo"
    map["flv"] = "video/x-flv"
    map["mkv"] = "video/x-matroska"
    map["mp4"] = "video/mp4"
    map["mp4v"] = "video/mp4"
    map["jpg"] = "image/jpeg"
    map["png"] = "image/png"
    return map[getFileExtension().toLowerCase()] ?: ""
}

/**
 * Recursive byte count of a folder's contents; a hidden or missing root gives 0, and a null
 * listFiles (unreadable or not a directory) returns the sum so far.
 */
fun File.calculateFileSize(): Long {
    var size: Long = 0
    if (exists() && !isHidden) {
        file_list@ for (file in listFiles() ?: return size) {
            size += when {
                file.isDirectory -> {
                    // Subfolders recurse, and each applies its own hidden check at the top.
                    file.calculateFileSize()
                }

                // hidden files, and everything in a hidden folder, are not counted
                file.isHidden || isHidden -> {
                    continue@file_list
                }

                else -> {
                    file.length()
                }
            }
        }
    }
    return size
}

/**
 * "/a/b/c.txt" gives name "c.txt", and removing "/c.txt" leaves "/a/b"; a path with a trailing '/'
 * has an empty name, so only that slash is dropped.
 */
fun String.getParentPath() = getFileNameFromPath().let { name ->
    removeSuffix("/$name")
}

/**
 * SAF version of calculateFileSize: folders recurse, and files whose names start with '.' are
 * skipped.
 */
fun DocumentFile.calculateDocFileSize(): Long {
    var size: Long = 0L
    if (exists()) {
        for (file in listFiles()) {
            size += if (file.isDirectory) {
                file.calculateDocFileSize()
            } else {
                // Each file is assumed to report a name; the non-null assertion fails otherwise.
                val name = file.name!!
                if (name.startsWith(".")) {
                    continue
                }
                file.length()
            }
        }
    }
    return size
}

fun String.removeExtensions(): String {
    // The string must contain a '.'; "clip.v1.mp4" becomes "clip.v1" because only the last
    // extension is cut.
    return substring(0, lastIndexOf('.'))
}

/**
 * Returns true only on M and above, only while the HEADPHONE_WARNING preference is on (it defaults
 * to true), and only when a wired headphone or headset is among the audio devices.
 */
fun isHeadphonePlugged(context: Context): Boolean {
    if (isMAbove()) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (preferences.getBoolean("HEADPHONE_WARNING", true)) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL)
            for (device in devices) {
                if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true
                }
            }
        }
    }
    return false
}

fun Context.getAnyDocFile(path: String): DocumentFile? {
    // The directly built document URI is tried first; the slower segment-by-segment tree walk in
    // getDocFile is used only when that gives null.
    return getFastDocFile(path) ?: getDocFile(this, path)
}

fun isMAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isNAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

fun isOAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

fun isQAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

fun isPiePlus() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

fun isRPlus() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

fun addRippleEffect(view: View) {
    // The ripple drawable resource must really be a RippleDrawable or the cast fails.
    val ripple = view.context.getDrawable(R.drawable.bg_ripple) as RippleDrawable
    view.background = ripple
}

fun isOnSDCard(context: Context, path: String): Boolean {
    // The emptiness check matters because every string starts with "", so an unset sdCardPath
    // would otherwise match every path.
    return context.sdCardPath.isNotEmpty() && path.startsWith(context.sdCardPath)
}

fun isPathOnOTG(context: Context, path: String): Boolean {
    // Same guard as isOnSDCard: an unset otgRealPath must not match everything.
    return context.otgRealPath.isNotEmpty() && path.startsWith(context.otgRealPath)
}

/**
 * When the card is the primary external storage, the case-insensitive comparison makes the SD card
 * need no SAF grant in needWritePermissions.
 */
fun isSDCardTheDefaultStorage(context: Context): Boolean {
    return if (context.sdCardPath.isEmpty()) {
        false
    } else {
        Environment.getExternalStorageDirectory().absolutePath.equals(context.sdCardPath, true)
    }
}

fun deleteFile(activity: Activity, file: FileItem, allowDeleteFolder: Boolean = false, callback: ((wasSuccess: Boolean) -> Unit)? = null) {
    // The delete always goes through runInBackground, so the callback may arrive on a worker
    // thread.
    runInBackground(DeleteFileAction(activity, file, allowDeleteFolder, callback))
}

fun needWritePermissions(context: Context, path: String): Boolean {
    // Only removable-card or OTG paths need a SAF tree grant, and not when the card is itself the
    // default storage.
    return (isOnSDCard(context, path) || isPathOnOTG(context, path)) && !isSDCardTheDefaultStorage(context)
}

fun deleteFromMediaStore(context: Context, path: String) {
    // Directories are left alone; only a single file's MediaStore row is removed.
    if (isPathDirectory(context, path)) {
        return
    }

    runInBackground {
        try {
            // Matches the row by its DATA column equal to the exact path; any provider error is
            // swallowed.
            val selection = MediaStore.Files.FileColumns.DATA + " = ?"
            val selectionArgs = arrayOf(path)
            context.contentResolver.delete(getFilesContentUri(), selection, selectionArgs)
        } catch (ignored: Exception) {
        }
    }
}

fun View.onNextGlobalLayout(callback: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before the callback runs, so the callback fires for one
            // layout pass only, even if it triggers another layout.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback()
        }
    })
}


/**
 * Children are deleted first so the directory is empty when its own delete runs; the elvis branch
 * only runs when listFiles returns null, because forEach yields Unit.
 */
fun File.deleteRecursively(): Boolean {
    if (isDirectory) {
        listFiles()?.forEach { child ->
            child.deleteRecursively()
        } ?: return delete()
    }

    // Child failures are ignored; the result reflects only this file or folder's own delete.
    return delete()
}


fun Int.dpToPx(): Int {
    // Uses the system display metrics and truncates; for example 3 dp at density 2.625 is 7.875,
    // which becomes 7 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

fun renameTheFile(activity: Activity, oldPath: String, newPath: String, callback: ((success: Boolean) -> Unit)? = null) {
    if (needWritePermissions(activity, newPath)) {
        // Paths on a non-default card or OTG go through the SAF permission flow, which may defer
        // the rename until the user grants the tree.
        activity.handleSafPermission(newPath, RenameFileCallback(activity, oldPath, callback, newPath))
    } else {
        if (File(oldPath).renameTo(File(newPath))) {
            // A renamed folder is rescanned only at its new path, while a file gets its old row
            // deleted and a recursive scan of the new path.
            if (File(newPath).isDirectory) {
                deleteFromMediaStore(activity, oldPath)
                rescanPaths(activity, arrayListOf(newPath), ScanPathAction(activity, callback, newPath))
            } else {
                if (!activity.keepLastModified()) {
                    // Unless the keep-last-modified setting is on, a renamed file gets the current
                    // time as its modification time.
                    File(newPath).setLastModified(System.currentTimeMillis())
                }
                deleteFromMediaStore(activity, oldPath)
                scanPathsRecursively(activity, arrayListOf(newPath), ScanFinishAction(activity, callback))
            }
        } else {
            // A failed renameTo reports failure on the UI thread.
            activity.runOnUiThread(NotifyFalseRunnable(callback))
        }
    }
}

fun runInBackground(callback: () -> Unit) {

    // On the main thread the work moves to a new thread; from any other thread it runs inline and
    // blocks the caller until done.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Thread(Runnable {
            callback()
        }).start()
    } else {
        callback()
    }
}

fun rescanPaths(context: Context, paths: ArrayList<String>, callback: (() -> Unit)?) {
    // An empty list gets its callback right away, because the scanner would never report back and
    // the count would never reach zero.
    if (paths.isEmpty()) {
        callback?.invoke()
        return
    }

    for (path in paths) {
        // A legacy scan broadcast is sent per path in addition to the MediaScannerConnection scan
        // below.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(File(path))
        context.sendBroadcast(intent)
    }
    // The counter starts at the number of paths and drops once per scanner report, so with 3 paths
    // the callback fires on the third report, on whatever thread the scanner uses.
    var cnt = paths.size
    MediaScannerConnection.scanFile(context.applicationContext, paths.toTypedArray(), null) { s, uri ->
        cnt--
        if (cnt == 0) {
            callback?.invoke()
        }
    }
}

fun openInputStreamSync(context: Context, targetPath: String): InputStream? = with(context) { when {
    isPathOnOTG(this, targetPath) -> {
        val document = getAnyDocFile(targetPath)
        // For OTG the document must resolve; a null DocumentFile fails the non-null assertion
        // instead of returning null.
        applicationContext.contentResolver.openInputStream(document?.uri!!)
    }
    else -> FileInputStream(File(targetPath))
}
}

// Puts the image at path into MediaStore's images (Q and later): the new row's uri, or null when the insert fails
fun Context.insertImage(path: String): Uri? {
    val imageName = path.getFileNameFromPath()
    val imageDetails = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
        put(MediaStore.MediaColumns.TITLE, imageName)
        put(MediaStore.MediaColumns.MIME_TYPE, imageName.getTypeOfExtension())
    }
    // Inserts into the primary external images volume, so this requires Q or later; the MIME type
    // comes from the file extension.
    val insertedUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), imageDetails) ?: return null
    // The source bytes are copied into the new MediaStore entry; both streams are closed by use,
    // and a null stream fails the assertion.
    openInputStreamSync(this, path)!!.use { input -> contentResolver.openOutputStream(insertedUri)!!.use { input.copyTo(it, DEFAULT_BUFFER_SIZE) } }
    return insertedUri
}

// the file's own path, followed by the paths of everything below it
fun getPaths(file: File): ArrayList<String> {
    // Pre-order walk: a folder's path comes before its children, and an unreadable folder
    // contributes only itself.
    val paths = arrayListOf(file.absolutePath)
    if (file.isDirectory) {
        file.listFiles()?.forEach { curFile ->
            paths.addAll(getPaths(curFile))
        }
    }
    return paths
}

/**
 * Every given path is expanded to itself plus all descendants, then everything goes into one
 * rescanPaths call, so the callback fires once for the whole set.
 */
fun scanPathsRecursively(context: Context, paths: ArrayList<String>, callback: (() -> Unit)?) {
    val allPaths = ArrayList<String>()
    for (path in paths) {
        allPaths.addAll(getPaths(File(path)))
    }

    rescanPaths(context, allPaths, callback)
}

fun formatFileSize(sizeBytes: Long): String {
    // Zero and negative sizes both format as "0 B", which also keeps log10 away from non-positive
    // input.
    if (sizeBytes <= 0) {
        return "0 B"
    }

    val units = arrayOf("B", "kB", "MB", "GB", "TB")
    // The unit index is the floor of log base 1024; 1536 bytes gives about 1.058, so index 1 (kB).
    val sizePosition = (Math.log10(sizeBytes.toDouble()) / Math.log10(1024.0)).toInt()

    // 1536 / 1024 is 1.5 and prints as "1.5 kB"; the pattern keeps at most one decimal and groups
    // thousands.
    val formattedSize = DecimalFormat("#,##0.#").format(sizeBytes / Math.pow(1024.0, sizePosition.toDouble()))
    return "$formattedSize ${units[sizePosition]}"
}

fun getSecondaryTextColor(context: Context) = context.resources.getColor(R.color.secondaryTextColor)

fun Context.getAdjustedPrimaryColor() = resources.getColor(R.color.colorPrimary)
fun setupDialog(activity: Activity, view: View, dialog: AlertDialog, titleId: Int = 0, titleText: String = "", callback: (() -> Unit)? = null) {
    // Nothing is shown for an activity that is finishing or destroyed.
    if (activity.isDestroyed || activity.isFinishing) {
        return
    }

    (view as? ViewGroup)?.let { updateTextColors(activity, it) }
        ?: (view as? TextView)?.apply {
            setTextColor(getTextColor(activity))
            setLinkTextColor(activity.getAdjustedPrimaryColor())
        }

    var title: TextView? = null
    if (titleId != 0 || titleText.isNotEmpty()) {
        // A custom title view is inflated only when a title id or text is given; text takes
        // priority over the resource id.
        title = activity.layoutInflater.inflate(R.layout.dialog_title, null) as TextView
        title.findViewById<TextView>(R.id.tv_title_dialog).apply {
            if (titleText.isNotEmpty()) text = titleText else setText(titleId)
            setTextColor(getTextColor(activity))
        }
    }

    dialog.apply {
        setView(view)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCustomTitle(title)
        setCanceledOnTouchOutside(true)
        // The dialog must be shown before getButton, because AlertDialog creates its buttons only
        // then.
        show()
        getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getTextColor(activity))
        getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getTextColor(activity))
        getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getTextColor(activity))
        // The dialog background is the dialog drawable tinted with the dialog background color;
        // the callback runs after the dialog is visible.
        val bgDrawable = getColoredDrawable(activity.resources, R.drawable.bg_dialog, getBackgroundColor(activity))
        window?.setBackgroundDrawable(bgDrawable)
        callback?.invoke()
    }
}

fun isPathDirectory(context: Context, path: String): Boolean {
    return when {
        isPathOnOTG(context, path) -> {
            // OTG paths cannot be checked with File, so the DocumentFile is asked; an unresolved
            // document counts as not a directory.
            getOtgDocFile(context, path)?.isDirectory ?: false
        }

        else -> File(path).isDirectory
    }
}

fun getOtgDocFile(context: Context, path: String, knownBasePart: String? = null): DocumentFile? {
    // Without a stored OTG tree URI no document can be built.
    if (context.otgTreeUri.isEmpty()) {
        return null
    }

    // The base prefix is read before the block below may set otgRealPath for the first time.
    val basePart = knownBasePart
        ?: context.otgRealPath
    if (context.otgPartition.isEmpty()) {
        // the partition is the last segment of the stored tree uri
        context.otgPartition = context.otgTreeUri.removeSuffix("%3A").substringAfterLast('/').trimEnd('/')
        val newPath = "/storage/${context.otgPartition}"
        // Probes whether the partition exists under /storage by calling back in with the same path
        // as base, so the relative part is empty; otgPartition is already set, so the recursion
        // stops there.
        val isPathInternal = getOtgDocFile(context, newPath, newPath)?.exists() == true
        context.otgRealPath = if (isPathInternal) "/storage/${context.otgPartition}" else "/mnt/media_rw/${context.otgPartition}"
    }

    // The path below the base is trimmed of slashes and fully encoded, so its '/' become %2F as
    // the document id needs.
    val relativePath = Uri.encode(path.substring(basePart.length).trim('/'))
    // The document URI is the tree URI plus "/document/<partition>%3A<relative path>".
    val uri = Uri.parse(context.otgTreeUri + "/document/${context.otgPartition}%3A$relativePath")

    return DocumentFile.fromSingleUri(context, uri)
}

fun getDocFile(context: Context, path: String): DocumentFile? {
    var isOtg = false
    val basePath = when {
        isPathOnOTG(context, path) -> {
            isOtg = true
            context.otgRealPath
        }

        else -> context.sdCardPath
    }

    // The path is assumed to start with the chosen base; a shorter path makes substring throw,
    // which is not caught here.
    var relativePath = path.substring(basePath.length)
    if (relativePath.startsWith(File.separator)) {
        relativePath = relativePath.substring(1)
    }


    return try {
        // Starts at the granted tree root and looks up one child per path segment; any missing
        // segment makes the result null.
        var document = DocumentFile.fromTreeUri(context.applicationContext, Uri.parse(if (isOtg) context.otgTreeUri else context.treeUri))
        val parts = relativePath.split("/").filter { it.isNotEmpty() }
        for (part in parts) {
            document = document?.findFile(part)
        }
        document
    } catch (e: Exception) {
        null
    }
}

fun Context.showToast(message: String, length: Int = Toast.LENGTH_SHORT) {

    // Making and showing the toast both need the main looper, so a call from another thread is posted there.
    if (Looper.myLooper() != Looper.getMainLooper()) {
        Handler(Looper.getMainLooper()).post { showToast(message, length) }
        return
    }

    try {
        Toast.makeText(this, message, length).apply {
            // When no message TextView is found, the throw jumps to the catch and the toast is not
            // shown.
            val text = view?.findViewById<TextView>(android.R.id.message) ?: throw NullPointerException()
            text.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            show()
        }
    } catch (e: Exception) {

    }

}

fun showToastById(context: Context, resId: Int, length: Int = Toast.LENGTH_SHORT) {
    // The resource string is resolved first, then passed through the thread check in showToast.
    context.showToast(context.getString(resId), length)
}

/**
 * Output is MM:SS under one hour and HH:MM at or above it, with seconds dropped; 125 gives "02:05"
 * and 3725 gives "01:02".
 */
fun getFormattedDuration(seconds: Int): String {
    val stringBuilder = StringBuilder(8)
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    val remainingSeconds = seconds % 60
    if (seconds >= 3600) {
        stringBuilder.append(String.format(Locale.getDefault(), "%02d", hours))
        stringBuilder.append(":")
    }
    stringBuilder.append(String.format(Locale.getDefault(), "%02d", minutes))
    if (seconds < 3600) {
        stringBuilder.append(":")
        stringBuilder.append(String.format(Locale.getDefault(), "%02d", remainingSeconds))
    }
    return stringBuilder.toString()
}

fun Context.getFastDocFile(path: String): DocumentFile? {
    // OTG paths go to getOtgDocFile; everything else is treated as SD card.
    if (isPathOnOTG(this, path)) {
        return getOtgDocFile(this, path)
    }

    val document: DocumentFile?
    if (sdCardPath.isEmpty()) return null
    // For sdCardPath "/storage/ABCD-1234" and path "/storage/ABCD-1234/Movies/a b.mp4", this gives
    // "Movies%2Fa%20b.mp4".
    val relativePath = Uri.encode(path.substring(sdCardPath.length).trim('/'))
    val split = sdCardPath.split("/")
    // The volume id is the last non-empty segment of sdCardPath, "ABCD-1234" in the example,
    // giving "<treeUri>/document/ABCD-1234%3AMovies%2Fa%20b.mp4".
    val basePath = split.lastOrNull { it.isNotEmpty() }?.trim('/')
    if (basePath != null) {
        document = DocumentFile.fromSingleUri(this, Uri.parse("${treeUri}/document/$basePath%3A$relativePath"))
        return document
    }
    return null
}

fun Context.showErrorToast(message: String, length: Int = Toast.LENGTH_LONG) {
    // The message is placed into the localized error template, and the toast is long by default.
    showToast(String.format(getString(R.string.an_error_occurred), message), length)
}

fun getColoredDrawable(resources: Resources, drawableId: Int, color: Int, alpha: Int = 255): Drawable {
    val drawable = resources.getDrawable(drawableId)
    // mutate() gives this drawable its own state, so the tint and alpha do not change other users
    // of the same resource; alpha runs from 0 to 255.
    drawable.mutate().applyColorFilter(color)
    drawable.mutate().alpha = alpha
    return drawable
}


fun String.getBasePath(context: Context): String {
    // Internal storage is checked first, then the card, then OTG, and anything else falls back to
    // "/".
    return when {
        startsWith(context.internalStoragePath) -> context.internalStoragePath
        isOnSDCard(context, this) -> context.sdCardPath
        isPathOnOTG(context, this) -> context.otgRealPath
        else -> "/"
    }
}

fun showKeyboard(dialog: AlertDialog, editText: EditText) {
    // Asks for the keyboard to stay visible, then moves the cursor to the end of the text after
    // the next layout.
    dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    editText.requestFocus()
    editText.onNextGlobalLayout {
        editText.setSelection(editText.text.toString().length)
    }
}

fun getTimestampFileName(): String {
    // The pattern gives an 8-digit date, an underscore and a 6-digit 24-hour time in the device
    // default locale.
    var timeFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    return timeFormat.format(Date(System.currentTimeMillis()))
}

fun Context.getTimeFormat(): String {
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    // The USE_24_HOUR_FORMAT preference picks a 24-hour pattern, otherwise a 12-hour one with
    // AM/PM; it defaults to 12-hour.
    return if (preferences.getBoolean("USE_24_HOUR_FORMAT", false)) "HH:mm" else "hh:mm a"
}

fun getTextColor(context: Context) = context.resources.getColor(R.color.defaultTextColor)

fun Drawable.applyColorFilter(color: Int) {
    mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun adjustAlpha(color: Int, factor: Float): Int {
    // Only the alpha is scaled, so an opaque color with factor 0.3 gets alpha 255 × 0.3 = 76.5,
    // which rounds to 77.
    val alpha = (Color.alpha(color) * factor).roundToInt()
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
}

/**
 * Recolors each child of the group; a textColor or adjustedPrimaryColor of 0 means use the
 * resource default, so a fully transparent black can't be passed explicitly.
 */
fun updateTextColors(context: Context, viewGroup: ViewGroup, textColor: Int = 0, adjustedPrimaryColor: Int = 0) {
    val newTextColor = if (textColor == 0) getTextColor(context) else textColor
    val newBackgroundColor = getBackgroundColor(context)
    val newPrimaryColor = if (adjustedPrimaryColor == 0) context.resources.getColor(R.color.colorPrimary) else adjustedPrimaryColor

    val children = ArrayList<View>()
    (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }.forEach {
        children.add(it)
    }

    for (child in children) {
        when (child) {
            is AppCompatSpinner -> {
                if (child.adapter == null) {
                    continue
                }

                // swap in a colored adapter that keeps the current items and selection
                val items = Array<Any>(child.adapter.count) { child.adapter.getItem(it) }
                val oldSelection = child.selectedItemPosition
                val buttonStyle = android.R.layout.simple_spinner_item
                val rightPadding = child.resources.getDimension(R.dimen.activity_margin).toInt()
                child.adapter = ColoredArrayAdapter(child.context, buttonStyle, items, newTextColor, newBackgroundColor, rightPadding)
                child.setSelection(oldSelection)

                // The old selection listener is wrapped, so it still gets selection events after
                // the selected text is recolored.
                val listener = child.onItemSelectedListener
                child.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                        if (view != null) {
                            (view as TextView).setTextColor(newTextColor)
                        }
                        listener?.onItemSelected(adapterView, view, i, l)
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }

                child.background.applyColorFilter(newTextColor)
            }

            is SwitchCompat -> {
                child.setTextColor(newTextColor)

                // Two states, unchecked then checked, pair with the colors at the same index in
                // the arrays below.
                val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
                val thumbColors = intArrayOf(child.resources.getColor(R.color.deactivated_thumb), newPrimaryColor)
                // The checked track is the primary color at 30% alpha.
                val trackColors = intArrayOf(child.resources.getColor(R.color.track_deactivated), adjustAlpha(newPrimaryColor, 0.3f))
                DrawableCompat.setTintList(DrawableCompat.wrap(child.thumbDrawable), ColorStateList(states, thumbColors))
                DrawableCompat.setTintList(DrawableCompat.wrap(child.trackDrawable), ColorStateList(states, trackColors))
            }

            is AppCompatRadioButton -> child.setTextColor(newTextColor)

            is AppCompatCheckBox -> child.setTextColor(newTextColor)

            is EditText -> {
                child.background?.mutate()?.applyColorFilter(newPrimaryColor)
                child.setTextColor(newTextColor)
                child.setHintTextColor(adjustAlpha(newTextColor, 0.5f))
                child.setLinkTextColor(newPrimaryColor)
            }

            is FloatingActionButton -> {
                child.backgroundTintList = ColorStateList.valueOf(newPrimaryColor)
                // dark icon on a light background, white icon on a dark one
                val brightness = (Color.red(newPrimaryColor) * 299 + Color.green(newPrimaryColor) * 587 + Color.blue(newPrimaryColor) * 114) / 1000
                child.setColorFilter(if (brightness >= 149) 0xFF333333.toInt() else Color.WHITE, PorterDuff.Mode.SRC_IN)
            }

            is SeekBar -> {
                child.progressDrawable.applyColorFilter(newPrimaryColor)
                child.thumb.applyColorFilter(newPrimaryColor)
            }

            is Button -> {
                child.setTextColor(newTextColor)
            }
            // after the TextView subclasses above, which would otherwise all take this branch
            is TextView -> {
                child.setTextColor(newTextColor)
                child.setLinkTextColor(newPrimaryColor)
            }
            is ViewGroup -> updateTextColors(context, child, newTextColor, newPrimaryColor)
        }
    }
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun getBackgroundColor(context: Context) = context.resources.getColor(R.color.dialogBgColor)


fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}

fun getFilesContentUri(): Uri {
    // Files table on the "external" volume, used for deleteFromMediaStore's DATA match.
    return MediaStore.Files.getContentUri("external")
}

fun getVideoContentUri(id: Long): Uri {
    // On Q and later the primary external volume is addressed by name; earlier versions use the
    // older external URI.
    val uri = if (isQAbove()) MediaStore.Video.Media.getContentUri("external_primary") else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    return ContentUris.withAppendedId(uri, id)
}

fun getImageContentUri(id: Long): Uri {
    val baseUri = if (isQAbove()) MediaStore.Images.Media.getContentUri("external_primary") else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    return ContentUris.withAppendedId(baseUri, id)
}

fun Cursor.getStringColumn(key: String): String {
    // The column must exist; getColumnIndex gives -1 for a missing name, which the getter then
    // rejects.
    return getString(getColumnIndex(key))
}

fun Cursor.getIntColumn(key: String): Int {
    return getInt(getColumnIndex(key))
}

fun View.setVisibleIf(beVisible: Boolean) {
    if (beVisible) {
        makeVisible()
    } else {
        hideView()
    }
}

/**
 * Text with leading and trailing whitespace removed.
 */
val EditText.value: String
    get() = text.toString().trim()

fun Context.getUriFromPath(path: String): Uri {
    return try {
        when {
            // On Q and later the string is parsed as a URI as it is, so callers should pass a
            // content URI string there.
            isQAbove() -> Uri.parse(path)
            // On N to P a FileProvider URI with authority "<package>.provider" is used; if that
            // fails, the catch parses the path as a URI.
            isNAbove() -> FileProvider.getUriForFile(this, "${applicationContext.packageName}.provider", File(path))
            else -> Uri.fromFile(File(path))
        }
    } catch (e: Exception) {
        Uri.parse(path)
    }
}

fun getEmulatedStoragePath(): String {
    // The usual emulated path is preferred when it exists; otherwise the system external directory
    // is used without a trailing slash.
    return if (File("/storage/emulated/0").exists()) "/storage/emulated/0" else Environment.getExternalStorageDirectory().absolutePath.trimEnd('/')
}

fun Context.getReadablePath(path: String): String {
    // Only exact matches of root, internal or OTG get their own label; any other base, including
    // the card path, is labeled as SD card.
    return getString(
        when (path) {
            "/" -> R.string.root
            internalStoragePath -> R.string.internal
            otgRealPath -> R.string.usb
            else -> R.string.sd_card
        }
    )
}

fun Context.humanizePath(path: String): String {
    val trimmedPath = path.trimEnd('/')

    // The base is found from the untrimmed path, and the label replaces only its first occurrence
    // in the trimmed path.
    val basePath = path.getBasePath(this)
    if (basePath != "/") {
        val firstBasePart = getReadablePath(basePath)
        // For example "/storage/emulated/0/Movies/" with that internal base becomes the internal
        // label followed by "/Movies".
        return trimmedPath.replaceFirst(basePath, firstBasePart)
    } else {
        // Paths outside known storage keep their full text after the root label.
        return getReadablePath(basePath) + trimmedPath
    }
}

fun getPermissionForType(type: Int): String {
    // Type codes map 1 to write storage and 2 to record audio.
    return when (type) {
        1 -> Manifest.permission.WRITE_EXTERNAL_STORAGE
        2 -> Manifest.permission.RECORD_AUDIO
        else -> ""
    }
}

fun isFileNameValid(name: String): Boolean {
    // Rejects path separators, control characters and the characters some file systems forbid, so
    // "a:b" or "x/y" is invalid.
    val forbiddenChars = arrayOf('/', '\n', '\r', '\t', '\u0000', '`', '?', '*', '\\', '<', '>', '|', '\"', ':')
    for (c in forbiddenChars) {
        if (name.indexOf(c) >= 0) {
            return false
        }
    }
    return true
}

fun Context.hasPermission(type: Int): Boolean {
    val perm = getPermissionForType(type)
    return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED
}

fun Context.hasProperStoredTreeUri(isOtg: Boolean): Boolean {
    // Checks whether the stored tree URI string is among the URIs this app holds a persisted
    // permission for.
    val uri = if (isOtg) otgTreeUri else treeUri
    val uriPermissions = contentResolver.persistedUriPermissions
    var hasProperUri = false
    if (uriPermissions.isNotEmpty()) {
        for (uriPermission in uriPermissions) {
            if (uriPermission.uri.toString() == uri) {
                hasProperUri = true
                break
            }
        }
    }

    // A stored URI without a persisted grant is cleared, so the next handleSafPermission call asks
    // again.
    if (!hasProperUri) {
        if (isOtg) {
            otgTreeUri = ""
        } else {
            treeUri = ""
        }
    }

    return hasProperUri
}

// shows the SD card or OTG permission dialog when needed and keeps the callback for later,
// otherwise calls it right away
fun Activity.handleSafPermission(path: String, callback: (wasSuccess: Boolean) -> Unit): Boolean {

    // Apps whose package name lacks this prefix skip the SAF flow, with the callback called at
    // once with true.
    if (!packageName.startsWith("com.qualedex")) {
        callback(true)
        return false
    }

    // The card branch applies only when the card isn't the default storage and its grant is
    // missing or no longer persisted.
    return if (isOnSDCard(this, path) && !isSDCardTheDefaultStorage(this) && (treeUri.isEmpty() || !hasProperStoredTreeUri(false))) {
        runOnUiThread(OpenTreeRunnable(this))
        // The callback is stored, not called, and the return of true tells the caller the
        // operation is waiting on the picker.
        safPermissionCallback = callback
        true
    } else if (isPathOnOTG(this, path) && (otgTreeUri.isEmpty() || !hasProperStoredTreeUri(true))) {
        runOnUiThread(OpenTreeLegacyRunnable(this))
        safPermissionCallback = callback
        true
    } else {
        callback(true)
        // No grant is needed or it is already held, so the callback ran synchronously and false is
        // returned.
        false
    }
}

fun hasOtgConnected(context: Context): Boolean {
    val MEDIA_DEVICE_CLASS = 8
    try {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val usbDevices = usbManager.deviceList
        if (!usbDevices.isEmpty()) {
            for ((_, device) in usbDevices) {
                // Only the first interface of each device is checked against class 8; any
                // exception during the check gives false.
                var usbClass = device.getInterface(0).interfaceClass
                if (usbClass == MEDIA_DEVICE_CLASS) {
                    return true
                }
            }
        }
    } catch (ignored: Exception) {
    }

    return false
}
