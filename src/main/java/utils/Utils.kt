package utils

import android.content.Context
import android.telephony.TelephonyManager
import app.files.ops.prefs
import java.util.Locale

// How many times the app came to the foreground since the last app-open ad
fun getOpenAdsCount(context: Context) = context.prefs.getInt("OPEN_ADS_COUNT", 0)

fun setOpenAdsCount(context: Context, count: Int) = context.prefs.edit().putInt("OPEN_ADS_COUNT", count).apply()

// The SIM's country, else the network's, as an upper-case ISO code; "UNKNOWN" when neither is known
fun getShortCodeORCountryCode(context: Context): String {
    val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return telephony.simCountryIso.ifEmpty { telephony.networkCountryIso }.uppercase(Locale.ROOT).ifEmpty { "UNKNOWN" }
}
