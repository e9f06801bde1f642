/*
 * Shows the saved recordings and the controls for the current capture inside a layout view. When
 * attached, it registers with EventBus, wires the record, cancel and pause buttons, asks
 * GameService for its current state and loads the list. Bus events then update the duration text,
 * the button icons and visibility, or reload the list. Records come from MediaStore rows owned by
 * this package on Q and later, or from a scan of the save folder on older versions. They are
 * loaded on a coroutine and handed to the RecyclerView on the main thread. isRecording and
 * isPaused are written by events and read by the icon helpers and the click listeners.
 */
package com.qualedex.game.recorder.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.data.callback.RecordCallback
import app.data.model.MuteEvent
import app.data.model.PauseEvent
import app.data.model.Record
import app.data.model.RecordingStoppedEvent
import app.data.model.TimeEvent
import app.data.model.ToggleEvent
import app.filepicker.adapter.RecordsAdapter
import app.files.ops.PreferenceStore
import app.files.ops.getFormattedDuration as formatDuration
import app.files.ops.getIntColumn
import app.files.ops.getStringColumn
import app.files.ops.getVideoContentUri as getVideoUri
import app.files.ops.isNAbove as isNougatOrLater
import app.files.ops.isQAbove as isQOrLater
import app.files.ops.makeInvisible
import app.files.ops.makeVisible
import app.files.ops.setVisibleIf
import app.ui.records.BaseRelativeLayout
import app.ui.records.RecordScrollHandler
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.VideoPlayerActivity
import com.qualedex.game.recorder.service.GameService
import com.qualedex.game.recorder.ui.view.CustomRecyclerView
import com.qualedex.game.recorder.ui.view.CustomScroller
import java.io.File
import kotlin.math.roundToLong
import kotlinx.android.synthetic.main.fragment_record.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ClickHandler

class RecordFragment(context: Context, attributeSet: AttributeSet) :
    BaseRelativeLayout(context, attributeSet), RecordCallback {

    @JvmField var isRecording = false
    /**
     * Mirrors MuteEvent.muted and decides which icon getPauseIcon returns.
     */
    @JvmField var isPaused = false

    @JvmField var lastEventTime = 0L
    /**
     * Save-folder path cached when the view is attached; updateState compares the current setting
     * with it to decide whether to reload.
     */
    private var lastPath = ""

    companion object {
        const val NO_FLAG = 0

        // Members the Java handlers (ClickHandler, RecordCancelClickListener, RecordScrollHandler) call.
        @JvmStatic fun toggleRecording(fragment: RecordFragment) = fragment.toggleRecording()
        @JvmStatic fun pauseIconOf(fragment: RecordFragment) = fragment.getPauseIcon()
        @JvmStatic fun recordDrawableOf(fragment: RecordFragment) = fragment.getRecordDrawable()
        @JvmStatic fun recordsAdapterOf(fragment: RecordFragment) = fragment.getRecordsAdapter()
    }

    /**
     * Builds records by scanning the configured save folder for video files, reading duration and
     * resolution from each file with MediaMetadataRetriever.
     */
    @Suppress("DEPRECATION")
    private fun getLegacyRecords(): ArrayList<Record> {

        val tempRecords = arrayListOf<Record>()

        // listFiles returns null when the folder is missing or is not a directory; the let block
        // is then skipped and an empty list is returned.
        val records = File(PreferenceStore.getSaveRecordingsFolder(context)).listFiles()

        records?.let {

            val videos = arrayListOf<File>()

            val extensions = arrayOf(".mp4",".mkv",".webm",".avi",".3gp",".mov",".m4v",".3gpp")

            for (i in it) {
                // The match is case-insensitive, so both clip.MP4 and clip.mp4 are kept.
                if (extensions.any { i.absolutePath.endsWith(it,ignoreCase = true) }) {
                    videos.add(i)
                }
            }

            for (i in videos) {
                val name = i.name
                // The id is the File hash code, not a database id.
                val id = i.hashCode()
                // Milliseconds are converted to whole seconds by integer division, e.g. 90_500 ms
                // gives 90.
                val lastModified = (i.lastModified() / 1000).toInt()
                val path = i.absolutePath
                val size = i.length().toInt()

                // duration
                val duration = try {
                    // Metadata duration is in milliseconds and truncates to seconds, e.g. 65_900
                    // gives 65. A missing key fails at !!, and any exception yields null, which
                    // the elvis turns into 0.
                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(i.absolutePath)
                    val dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    retriever.release()
                    (dur!!.toLong() / 1000).toInt()
                } catch (ex: Exception) { null } ?: 0

                // resolution
                val resolution =  try {
                    // A second retriever reads width and height. Only an exception gives
                    // "Unknown"; otherwise the two values are joined as width x height.
                    val retriever2 = MediaMetadataRetriever()
                    retriever2.setDataSource(i.absolutePath)
                    val width = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    val height = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    retriever2.release()
                    "${width}x$height"
                } catch (ex: Exception) { "Unknown" }

                tempRecords.add(Record(id,name,path,lastModified,duration,size,resolution))
            }
            // Sorting is skipped for zero or one item; otherwise the list is ordered by
            // Record.time, largest first.
            if (tempRecords.size>1) {
                // newest first
                tempRecords.sortWith(compareByDescending { it.time })
            }
        }

        return tempRecords
    }

    /**
     * Queries the primary external video collection for rows owned by this app's package, newest
     * DATE_ADDED first, and fills in missing duration or size by reading the video itself.
     */
    @SuppressLint("InlinedApi")
    private fun getMediaStoreRecords(): ArrayList<Record> {

        val list = arrayListOf<Record>()

        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            "resolution"
        )

        val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        // The ? placeholder is bound to context.packageName, so only videos this app owns are
        // returned.
        val selectionClause = "${MediaStore.Video.Media.OWNER_PACKAGE_NAME} = ?"
        val ourPackage = arrayOf(context.packageName)

        val sortOrder = "${MediaStore.Video.Media.DATE_ADDED} DESC"

        val query = context.contentResolver.query(
            collection,
            projection,
            selectionClause,
            ourPackage,
            sortOrder)

        query?.let {
            // An empty cursor makes moveToFirst false and leaves the list empty. Otherwise each
            // row is read before moveToNext, which ends the loop after the last row.
            if (it.moveToFirst()) {
                while (true) {

                    val id = it.getIntColumn(MediaStore.Video.Media._ID)
                    val displayName = it.getStringColumn(MediaStore.Video.Media.DISPLAY_NAME)
                    val date = it.getIntColumn(MediaStore.Video.Media.DATE_ADDED)
                    // Integer division truncates, e.g. 4_999 ms gives 4 seconds.
                    var duration = (it.getLong(it.getColumnIndex(MediaStore.Video.Media.DURATION))) / 1000  // duration is in ms

                    var size = it.getIntColumn(MediaStore.Video.Media.SIZE)

                    val videoId = id.toLong()
                    val contentUri = getVideoUri(videoId)

                    // A failure reading the raw "resolution" column leaves an empty string rather
                    // than skipping the row.
                    val resolution = try {
                        it.getStringColumn("resolution")
                    } catch (ex: Exception) {
                        ""
                    }

                    // When the stored duration is 0, it is read from the file and rounded rather
                    // than truncated, e.g. 4_600 ms gives 4.6, which rounds to 5. Any failure
                    // keeps 0.
                    if (duration==0L) {
                        duration = try {
                            val retriever = MediaMetadataRetriever()
                            retriever.setDataSource(context, getVideoUri(videoId))
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong().toDouble().div(1000).roundToLong()
                                .also { retriever.release() }
                        } catch (ex: Exception) {
                            0L
                        }
                    }

                    // A zero stored size falls back to InputStream.available(), which reports
                    // bytes readable without blocking. A null stream or an exception gives 0.
                    if (size==0) {
                        size = try {
                            context.contentResolver.openInputStream(contentUri)?.use { it.available() } ?: 0
                        } catch (ex: Exception) {
                            0
                        }
                    }

                    // The path field holds the content URI string, not a file path, so onRecord
                    // passes a URI on this branch.
                    list.add(Record(id, displayName,
                        contentUri.toString(),
                        date,
                        duration.toInt(),
                        size,
                        resolution))

                    if (!it.moveToNext()) {
                        break
                    }
                }
            }
        }

        // Runs after the loop; a null cursor means there is nothing to close.
        query?.close()

        return list
    }

    /**
     * While paused, the button shows the record icon to offer resuming; otherwise it shows pause.
     */
    private fun getPauseIcon(): Drawable {
        val iconId = if (isPaused) {
            R.drawable.ic_record_green
        } else {
            R.drawable.ic_pause_green
        }
        return resources.getDrawable(iconId)
    }

    /**
     * Shows stop while recording and record otherwise.
     */
    private fun getRecordDrawable(): Drawable {
        val iconId = if (isRecording) {
            R.drawable.ic_stop_white
        } else {
            R.drawable.ic_record_white
        }
        return resources.getDrawable(iconId)
    }

    private fun getRecords(): ArrayList<Record> {
        // Q and later read MediaStore; earlier versions scan the folder from PreferenceStore.
        return if (isQOrLater()) {
            getMediaStoreRecords()
        } else {
            getLegacyRecords()
        }
    }

    private fun getRecordsAdapter(): RecordsAdapter? {
        // Returns null until setupAdapter has attached a RecordsAdapter.
        val list = rv_list_of_recording as RecyclerView
        return list.adapter as? RecordsAdapter
    }

    // start or stop the recording depending on the current state
    private fun toggleRecording() {
        // first change the icon
        bt_recording.setImageDrawable(getRecordDrawable())
        // isRecording is not flipped here. The icon above uses the current state, and
        // gotStatusEvent redraws it once GameService reports the new state through a ToggleEvent.
        if (!isRecording) {
            val startIntent = Intent(context,GameService::class.java)
            startIntent.action = "com.qualedex.game.recorder.ACTION_RECORD"
            context.startService(startIntent)
        } else {
            val stopIntent = Intent(context,GameService::class.java)
            stopIntent.action = "com.qualedex.game.recorder.ACTION_STOP"
            context.startService(stopIntent)
            // After stop is requested, a loaded interstitial is shown only for users who are not
            // pro.
            AdManager.interstitialAd?.let { ad-> if (!PreferenceStore.isPro(context) && ad.isLoaded) { ad.show() } }
        }
    }

    /**
     * When rebuild is true, a new adapter is always created. Every call shown passes false, which
     * refreshes an existing adapter in place.
     */
    private fun setupAdapter(rebuild: Boolean) {
        var records: ArrayList<Record>? = null

        // The spinner stays up until the posted runnable hides it after loading.
        clp_loading_videos.show()

        // fetch the records on a background thread, UI elements must not be touched from here
        GlobalScope.launch {

            // GlobalScope.launch runs this off the main thread; the result reaches the UI only
            // through the main-looper post below.
            records = getRecords()

            // this will run on the mainthread because of getMainLooper() used in the handler constructor
            Handler(Looper.getMainLooper()).post(object: Runnable{
                override fun run() {
                    clp_loading_videos.hide()
                    // The placeholder text shows when the loaded list is null or empty.
                    tv_records_place_holder.setVisibleIf(records.isNullOrEmpty())
                    // if the adapter is present
                    // refresh its data
                    // otherwise create it
                    val recordsAdapter = getRecordsAdapter()
                    if (recordsAdapter!=null && !rebuild) {
                        // only replace the list when it differs from the current one
                        val newItems = records!!
                        // ArrayList hash codes are built from their elements in order, so a
                        // matching hash is taken as no change and the adapter is left untouched.
                        if (newItems.hashCode()!=recordsAdapter.records.hashCode()) {
                            recordsAdapter.records = newItems
                            recordsAdapter.notifyDataSetChanged()
                            // The action mode is ended only after the data has actually been
                            // replaced.
                            recordsAdapter.finishActionMode()
                        }
                        // The scroller is refreshed whether or not the list changed.
                        recordsAdapter.scroller?.refresh()
                    } else {
                        // The adapter is created only when the context is an AppCompatActivity;
                        // otherwise the list keeps no adapter.
                        if (context is AppCompatActivity) {
                            val activity = context as AppCompatActivity
                            val adapter = RecordsAdapter(activity,
                                records!!,
                                this@RecordFragment,
                                rv_list_of_recording as CustomRecyclerView,
                                records_odadingscroller as CustomScroller,
                                { onRecord(it as Record) }
                            )
                            val size = Point()
                            adapter.activity.windowManager.defaultDisplay.getRealSize(size)
                            // Column count is chosen once, at creation, from the real display
                            // size. A 2400x1080 display gets 4 columns and a 1080x2400 display
                            // gets 2.
                            val grid = if (size.x > size.y) {
                                // landscape
                                GridLayoutManager(adapter.activity,4,GridLayoutManager.VERTICAL,false)
                            } else {
                                // portrait
                                GridLayoutManager(adapter.activity,2,GridLayoutManager.VERTICAL,false)
                            }
                            rv_list_of_recording.layoutManager = grid
                            rv_list_of_recording.adapter = adapter
                        }
                    }
                }
            })

        }
    }

    override fun setupViews() {
        // do nothing
    }

    /**
     * Reloads the list only when the save-folder setting differs from the cached path; the first
     * call with nothing cached just stores it.
     */
    override fun updateState() {
        // compare against the cached path once it has been set
        if (lastPath.isNotEmpty()) {
            // if the value is different setup the adapter
            if (PreferenceStore.getSaveRecordingsFolder(context)!=lastPath) {
                setupAdapter(false)
            }
        }
        // update the value
        lastPath = PreferenceStore.getSaveRecordingsFolder(context)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotDurationEvent(event: TimeEvent) {
        val elapsedTime = event.seconds
        // The elapsed seconds carried by the event are formatted into the duration label.
        tv_duration_record.text = formatDuration(elapsedTime)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotStatusEvent(event: ToggleEvent) {
        // While recording, the duration, cancel and pause controls are shown (pause only on Nougat
        // and later); otherwise they are hidden.
        isRecording = event.enabled
        bt_recording.setImageDrawable(getRecordDrawable())
        if (isRecording) {
            tv_duration_record.makeVisible()
            if (isNougatOrLater()) {
                bt_pause_recording.makeVisible()
            }
            bt_cancel_recording.makeVisible()
        } else {
            tv_duration_record.makeInvisible()
            if (isNougatOrLater()) {
                bt_pause_recording.makeInvisible()
            }
            bt_cancel_recording.makeInvisible()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotPausedEvent(event: MuteEvent) {
        // The muted flag of MuteEvent is treated as the paused state.
        isPaused = event.muted
        // the pause button only exists on Nougat and later
        if (isNougatOrLater()) {
            bt_pause_recording.setImageDrawable(getPauseIcon())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recordingCompleted(event: RecordingStoppedEvent) {

        // After a recording stops, the timer is hidden and the list reloads so the new video can
        // appear.
        tv_duration_record.makeInvisible()

        setupAdapter(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshList(event: PauseEvent) {
        // A PauseEvent is used only as a signal to reload the list.
        setupAdapter(false)
    }

    override fun onNoRecord() {
        // The adapter callback for an empty list triggers a reload.
        setupAdapter(false)
    }

    // this from the adpater
    override fun onRecord(record: Record) {
        // The player receives the record path, which is a content URI string on Q and later or an
        // absolute file path on older versions. The result goes back to the hosting activity.
        val intent = Intent(context, VideoPlayerActivity::class.java)
        intent.putExtra("path", record.path)
        (context as AppCompatActivity).startActivityForResult(intent,19)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering before the ACTION_INFO request below lets any events sent in reply reach the
        // subscriber methods.
        EventBus.getDefault().register(this)
        // setup adapter
        setupAdapter(false)
        // set the scrollbar always at zero Y
        records_odadingscroller.setScrollToY(0)
        // The scroller is pinned at the top and bound to the list, with a RecordScrollHandler
        // built around this view.
        records_odadingscroller.bindRecyclerView(rv_list_of_recording,handler = RecordScrollHandler(this@RecordFragment))
        // register the clickhandlers for the 3 buttons
        bt_recording.setOnClickListener {
            // Each button passes its own code (0, 1 or 2) and this view to a new ClickHandler.
            // Cancel acts only while recording, and pause acts only on Nougat and later while
            // recording.
            ClickHandler(0, this).onClick(it)
        }
        bt_cancel_recording.setOnClickListener {
            if (isRecording) {
                ClickHandler(1, this).onClick(it)
            }
        }
        bt_pause_recording.setOnClickListener {
            if (isNougatOrLater()) {
                if (isRecording) {
                    ClickHandler(2, this).onClick(it)
                }
            }
        }

        // hide pause in case this is older than Noughat
        if (!isNougatOrLater()) {
            // Below Nougat the pause button stays hidden.
            bt_pause_recording.makeInvisible()
        }

        // request the current recording info from the service
        val serviceIntent = Intent(context,GameService::class.java)
        serviceIntent.action = "com.qualedex.game.recorder.ACTION_INFO"
        // GameService is asked for its current state, so the controls can match a capture already
        // in progress.
        context.startService(serviceIntent)

        // update the last path the first time we create it
        lastPath = PreferenceStore.getSaveRecordingsFolder(context)
    }

}
