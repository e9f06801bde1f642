package com.qualedex.game.recorder

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the app's name and version.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        text.text = getString(R.string.about_text, getString(R.string.app_name), version)
        setContentView(text)
    }
}
