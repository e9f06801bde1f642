/*
 * Starts the app the way a launcher would and records what comes up. The launch intent's activity
 * is built first, and the activity it starts next must be MainActivity. That activity is then
 * built visible and given three seconds of main-looper time. The test prints which screen shows
 * and every visible text, draws the window into a PNG, and passes when either the overlay panel or
 * the three tabs are on screen. Native graphics mode is what lets the draw produce real pixels.
 */
package com.qualedex.game.recorder

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The app's start, as the launcher does it: prints the screen and saves it as target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // Robolectric only records the launcher's start of the next activity, so the test reads
        // that intent back and builds the activity itself.
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        // Runs main-thread work posted with delays of up to three seconds, so delayed start-up
        // steps finish before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val root = main.window.decorView
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout_holder)
        val panel = main.findViewById<View>(R.id.layout_overlay)
        println(if (panel.isShown) "Screen: overlay-permission panel" else "Screen: tab ${tabs.selectedTabPosition}")
        printTexts(root)
        // The size comes from the layout that visible() triggers; a zero width or height would
        // make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(panel.isShown || tabs.tabCount == 3)
    }

    private fun printTexts(view: View) {
        // isShown also checks every ancestor, so a hidden subtree is skipped as a whole and none
        // of its texts are printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
