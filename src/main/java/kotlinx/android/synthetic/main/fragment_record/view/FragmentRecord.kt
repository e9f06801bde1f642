package kotlinx.android.synthetic.main.fragment_record.view

import android.view.View
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.ui.view.CustomRecyclerView
import com.qualedex.game.recorder.ui.view.CustomScroller

// Views of layout fragment_record that RecordFragment reads by their ids.
val View.rv_list_of_recording: CustomRecyclerView get() = findViewById(R.id.rv_list_of_recording)
val View.records_odadingscroller: CustomScroller get() = findViewById(R.id.records_odadingscroller)
val View.bt_recording: FloatingActionButton get() = findViewById(R.id.bt_recording)
val View.bt_pause_recording: FloatingActionButton get() = findViewById(R.id.bt_pause_recording)
val View.bt_cancel_recording: FloatingActionButton get() = findViewById(R.id.bt_cancel_recording)
val View.clp_loading_videos: ContentLoadingProgressBar get() = findViewById(R.id.clp_loading_videos)
val View.tv_records_place_holder: TextView get() = findViewById(R.id.tv_records_place_holder)
val View.tv_duration_record: TextView get() = findViewById(R.id.tv_duration_record)
