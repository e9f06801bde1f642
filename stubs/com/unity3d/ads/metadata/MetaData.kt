// Stand-in for Unity Ads' MetaData, not served here: committed values are kept in the app's preferences.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(private val context: Context) {
    private val values = HashMap<String, Any>()

    fun set(key: String, value: Any): Boolean {
        values[key] = value
        return true
    }

    fun commit() {
        val editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit()
        values.forEach { (key, value) -> editor.putString(key, value.toString()) }
        editor.apply()
    }
}
