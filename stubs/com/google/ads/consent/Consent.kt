// Stand-in for Google's Consent SDK (com.google.ads.consent), not served here: with no consent server, every update fails.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(reason: String)
}

class ConsentInformation private constructor() {
    fun addTestDevice(deviceId: String) {}

    /**
     * Fails for any publisher ids, even an empty array, where the real SDK would ask Google's
     * consent server.
     */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onFailedToUpdateConsentInfo("No consent server to ask about ${publisherIds.joinToString()}")
        }
    }

    companion object {
        private val instance = ConsentInformation()
        fun getInstance(context: Context) = instance
    }
}
