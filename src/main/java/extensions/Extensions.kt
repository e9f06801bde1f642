package extensions

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.files.ops.prefs

fun getAppPrefs(context: Context): SharedPreferences = context.prefs

fun setFromOverlay(context: Context, fromOverlay: Boolean) = getAppPrefs(context).edit().putBoolean("IS_FROM_OVERLAY", fromOverlay).apply()

fun isNetworkConnected(context: Context): Boolean {
    val networkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}
