/*
 * Sells the single remove_ads in-app product through the Play Billing client and turns a paid
 * purchase into the pro state. billClient must be assigned before any call.
 * BillingConnectionCallback replays owned purchases after connecting, and PurchaseListener handles
 * new ones. Both pass each purchase to onPurchase, which acknowledges it if needed and then calls
 * removeAds.
 */
package app.ads

import android.app.Activity
import android.view.View
import app.files.ops.hideView
import app.files.ops.isPro
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.qualedex.game.recorder.MainActivity
import com.qualedex.game.recorder.R

object BillingManager {
    private const val REMOVE_ADS = "remove_ads"
    /**
     * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var billClient: BillingClient

    fun startConnection(listener: BillingClientStateListener) = billClient.startConnection(listener)

    fun buyRemoveAds(activity: Activity) {
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(REMOVE_ADS)).setType(BillingClient.SkuType.INAPP).build()
        // This runs asynchronously, and on an error code or empty details nothing is shown. Only
        // one SKU is asked for, so details[0] is remove_ads.
        billClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && !details.isNullOrEmpty())
                billClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details[0]).build())
        }
    }

    // Only a paid remove-ads purchase makes the user pro, once it is acknowledged.
    fun onPurchase(activity: MainActivity, purchase: Purchase) {
        // Other products and PENDING purchases return here, so a pending payment grants nothing.
        if (purchase.sku != REMOVE_ADS || purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        if (purchase.isAcknowledged) {
            removeAds(activity)
        } else {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // The grant waits for the acknowledge callback. If acknowledging fails, pro is not
            // set, and the next queryPurchases pass sees the purchase still unacknowledged and
            // tries again.
            billClient.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) removeAds(activity)
            }
        }
    }

    private fun removeAds(activity: MainActivity) {
        // isPro is kept in preferences, so pro survives restarts before billing reconnects.
        activity.isPro = true
        activity.findViewById<View>(R.id.bt_remove_ads).hideView()
        activity.findViewById<View>(R.id.bt_remove_ads_2).hideView()
        // Fires the consent hook with true when one is set.
        ConsentManager.onConsentChanged?.invoke(true)
    }
}

// Once connected, purchases the store already holds are applied.
class BillingConnectionCallback(private val activity: MainActivity) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            // queryPurchases reads the client's cached owned purchases synchronously. A null list
            // is skipped.
            BillingManager.billClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList?.forEach { BillingManager.onPurchase(activity, it) }
    }

    override fun onBillingServiceDisconnected() {}
}

class PurchaseListener(private val activity: MainActivity) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            // Cancelled or failed flows report other codes and are dropped.
            purchases?.forEach { BillingManager.onPurchase(activity, it) }
    }
}
