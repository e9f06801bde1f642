package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qualedex.game.recorder.R

// Views of layout activity_main that MainActivity reads by their ids.
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
val Activity.tab_layout_holder: TabLayout get() = findViewById(R.id.tab_layout_holder)
