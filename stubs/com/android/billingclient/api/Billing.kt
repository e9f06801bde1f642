// Stand-in for Play Billing (billingclient), not served here: it connects and owns nothing; a purchase comes back pending
// (unpaid), and only completePendingPurchases(), which nothing but a test calls, makes it report the purchase paid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class Purchase(val sku: String, val purchaseToken: String, val purchaseState: Int, val isAcknowledged: Boolean) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)
}

class SkuDetails(val sku: String)

class SkuDetailsParams(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus = emptyList<String>()
        private var type = ""
        fun setSkusList(skusList: List<String>) = apply { skus = skusList }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

/**
 * Purchases are kept only in this in-memory list, so they are lost with the client; Play Billing
 * keeps owned purchases with the user's account and returns them to any new client.
 */
class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())
    private val purchases = ArrayList<Purchase>()
    var isReady = false
        private set

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val ITEM_NOT_OWNED = 8
    }

    private fun result(ok: Boolean) = BillingResult(if (ok) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED)

    /**
     * Unlike Play Billing, which first binds to the store service, the client is ready at once,
     * setup always reports OK, and onBillingServiceDisconnected is never called.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        main.post { listener.onBillingSetupFinished(result(true)) }
    }

    fun endConnection() {
        isReady = false
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(result(isReady), if (isReady) purchases.toList() else null)

    // No catalogue to look in: each asked-for product is offered.
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val ready = isReady
        main.post { listener.onSkuDetailsResponse(result(ready), if (ready) params.skusList.map { SkuDetails(it) } else null) }
    }

    // No payment can be taken, so the purchase stays pending.
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return result(false)
        val purchase = Purchase(params.skuDetails.sku, UUID.randomUUID().toString(), Purchase.PurchaseState.PENDING, false)
        purchases.add(purchase)
        main.post { listener.onPurchasesUpdated(result(true), listOf(purchase)) }
        return result(true)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val i = purchases.indexOfFirst { it.purchaseToken == params.purchaseToken && it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (i >= 0) purchases[i] = purchases[i].run { Purchase(sku, purchaseToken, purchaseState, true) }
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(if (i >= 0) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)) }
    }

    // The buyer pays the pending purchases; the store then reports them purchased. Only tests call this.
    fun completePendingPurchases() {
        val paid = purchases.filter { it.purchaseState == Purchase.PurchaseState.PENDING }
            .map { Purchase(it.sku, it.purchaseToken, Purchase.PurchaseState.PURCHASED, false) }
        purchases.replaceAll { old -> paid.find { it.purchaseToken == old.purchaseToken } ?: old }
        main.post { listener.onPurchasesUpdated(result(true), paid) }
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Ignored here; Play Billing's build() throws unless pending purchases were enabled, while
         * this stub builds without it.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    companion object {
        fun newBuilder(context: Context) = Builder()
    }
}
