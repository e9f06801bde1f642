/*
 * Reads and writes ad and purchase state in the default shared preferences: the banner and
 * interstitial click times, the consent status name and the ads ban flag. isMinutesElapsed
 * compares a stored time with now. showRemoveAdsDialog opens the remove-ads purchase.
 */
package app.ads

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.files.ops.prefs
import com.qualedex.game.recorder.R

// 0 until the first banner click; ads pause for 15 minutes after one.
fun getLastBannerClick(context: Context) = context.prefs.getLong("LAST_BANNER_CLICK", 0L)

fun setLastBannerClick(context: Context, time: Long) = context.prefs.edit().putLong("LAST_BANNER_CLICK", time).apply()

var Context.lastInterstitialClick: Long
    get() = prefs.getLong("LAST_INTERSTITIAL_CLICK", 0L)
    set(value) = prefs.edit().putLong("LAST_INTERSTITIAL_CLICK", value).apply()

/**
 * The product is computed as a Long, so 15 minutes gives 900000 ms without Int overflow. A stored
 * 0 (no click yet) passes for any realistic minute count.
 */
fun isMinutesElapsed(time: Long, minutes: Int) = System.currentTimeMillis() - time >= minutes * 60_000L

// A ConsentStatus name: UNKNOWN until the consent SDK answers
var Context.personalizedAdsSetting: String
    get() = prefs.getString("PERSONALIZED_ADS", "UNKNOWN")!!
    set(value) = prefs.edit().putString("PERSONALIZED_ADS", value).apply()

/**
 * The flag defaults to false, so ads show until BANNED_FROM_ADS is stored as true.
 */
fun isNotBanned(context: Context) = !context.prefs.getBoolean("BANNED_FROM_ADS", false)

fun showRemoveAdsDialog(activity: Activity) {
    // Cancel only closes the dialog. Buy hands the activity to BillingManager.buyRemoveAds.
    AlertDialog.Builder(activity)
        .setTitle(R.string.remove_ads)
        .setMessage(R.string.remove_ads_offer)
        .setPositiveButton(R.string.buy) { _, _ -> BillingManager.buyRemoveAds(activity) }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
