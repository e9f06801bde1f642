// Stand-in for Google Mobile Ads' initialization listener and status (play-services-ads), not served here.
package com.google.android.gms.ads.initialization

/**
 * Empty, unlike the SDK's status, which maps each adapter to its state.
 */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
