/*
 * Builds and manages one AdMob banner for an activity, deciding in the constructor whether it gets
 * a real size or a zero size from pro status, the ban check, the installing store and the
 * requested dimensions. Consent then drives the rest: an UNKNOWN personalized-ads setting starts a
 * consent lookup, and any other value calls initAds directly. initAds calls buildRequest, which
 * passes consent to the mediation SDKs and yields an AdRequest or null. It hands that result to
 * loadAd, which either attaches a listener or hides and destroys the view. addToLayout and
 * resumeOrDestroy repeat the pro and ban checks when the host inserts or resumes the view.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import ads.Adutils.testDeviceIds
import app.files.ops.hideView
import app.files.ops.isPro
import app.files.ops.makeVisible
import com.google.ads.consent.ConsentInformation
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.mopub.common.MoPub
import com.unity3d.ads.metadata.MetaData
import java.util.Arrays
import kotlin.jvm.internal.Ref

class BannerAd(
    val activity: Activity,
    bannerId: String,
    val adsEnabled: Boolean,
    val interstitialEnabled: Boolean,
    width: Int,
    height: Int,
) {
    /**
     * Created once in init and shared with loadAd and the listeners; when ads must not show it is
     * destroyed and hidden rather than replaced.
     */
    var adView: AdView

    init {
        adView = AdView(activity)
        adView.adUnitId = bannerId

        when {
            // A zero AdSize is used for pro users, banned users and installs not from the Play
            // Store, and in those cases the constructor starts no consent lookup or ad
            // initialization.
            activity.isPro -> adView.adSize = AdSize(0, 0)
            !isNotBanned(activity) -> adView.adSize = AdSize(0, 0)
            else -> {
                // Starts as an empty string, so a NameNotFoundException leaves a value that fails
                // the Play Store comparison below and yields the zero size.
                var installSource: String? = ""
                val packageName = activity.packageName
                try {
                    val packageManager = activity.packageManager
                    installSource = when {
                        // API 30 and above use getInstallSourceInfo, and older releases fall back
                        // to the deprecated getInstallerPackageName.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                            packageManager.getInstallSourceInfo(packageName).installingPackageName
                        }
                        else -> @Suppress("DEPRECATION") packageManager.getInstallerPackageName(packageName)
                    }
                } catch (ignored: PackageManager.NameNotFoundException) {
                }

                when {
                    installSource != "com.android.vending" -> adView.adSize = AdSize(0, 0)
                    // Width and height of zero request an anchored adaptive banner whose width is
                    // the screen width in dp; for example, a 1080 px screen at density 2.75 gives
                    // 1080 / 2.75 = 392 dp.
                    width == 0 && height == 0 -> {
                        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val display = wm.defaultDisplay
                        val outMetrics = DisplayMetrics()
                        display.getMetrics(outMetrics)
                        val densityDpi = outMetrics.density
                        // The view is not laid out yet inside init, so its width is normally 0 and
                        // the display width is used instead.
                        var adWidthPixels = adView.width.toFloat()
                        if (adWidthPixels == 0f) {
                            adWidthPixels = outMetrics.widthPixels.toFloat()
                        }
                        val adWidth = (adWidthPixels / densityDpi).toInt()
                        adView.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
                    }
                    else -> adView.adSize = AdSize(width, height)
                }

                when {
                    // The stored setting is compared case-insensitively: UNKNOWN triggers a
                    // consent lookup, PERSONALIZED loads personalized ads, and any other value
                    // loads non-personalized ads.
                    activity.personalizedAdsSetting.equals("UNKNOWN", ignoreCase = true) -> {
                        val consentCallback: ConsentCallback = BannerConsentCallback(activity, this)
                        val consentInformation = ConsentInformation.getInstance(activity)
                        for (testDeviceId in testDeviceIds) {
                            consentInformation.addTestDevice(testDeviceId)
                        }
                        // Shared with the update listener so it can tell whether the one-second
                        // timeout below has already fired and called notFound.
                        val hasFinished = Ref.BooleanRef()
                        hasFinished.element = false
                        // After 1000 ms, notFound is called whatever the state of the consent
                        // update, and the flag is set as a fallback for a slow lookup.
                        Handler(Looper.getMainLooper()).postDelayed({
                            consentCallback.notFound()
                            hasFinished.element = true
                        }, 1000)
                        val publisherIds = arrayOf("pub-0000000000000000")
                        val consentUpdateListener = ConsentUpdateListener(activity, hasFinished, consentCallback)
                        consentInformation.requestConsentInfoUpdate(publisherIds, consentUpdateListener)
                    }
                    activity.personalizedAdsSetting.equals("PERSONALIZED", ignoreCase = true) -> {
                        initAds(activity, true)
                    }
                    else -> {
                        initAds(activity, false)
                    }
                }
            }
        }

        // Overwrites any handler that another BannerAd registered, so only the latest instance
        // reacts to consent changes.
        ConsentManager.onConsentChanged = { consent ->
            if (consent) {
                adView.destroy()
                adView.hideView()
            }
        }
    }

    /**
     * Resumes only when the user is not pro, has consented and is not banned; any other
     * combination destroys and hides the view.
     */
    fun resumeOrDestroy(consent: Boolean) {
        if (!activity.isPro && consent && isNotBanned(activity)) {
            adView.resume()
        } else {
            adView.destroy()
            adView.hideView()
        }
    }

    /**
     * The callback runs synchronously, with null for pro or banned users and a built request
     * otherwise, so callers must handle a null request.
     */
    fun buildRequest(consent: Boolean, callback: (AdRequest?) -> Unit) {
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        )

        var request: AdRequest? = null
        if (!activity.isPro && isNotBanned(activity)) {
            val metaData = MetaData(activity)
            // The same consent flag goes to Unity Ads metadata and to MoPub before the AdMob
            // request is built.
            metaData.set("gdpr.consent", consent)
            metaData.commit()

            val manager = MoPub.getPersonalInformationManager()
            if (consent) {
                if (manager != null) {
                    manager.grantConsent()
                }
            } else {
                if (manager != null) {
                    manager.revokeConsent()
                }
            }

            val builder: AdRequest.Builder = AdRequest.Builder()
            // Without consent, the npa extra set to "1" asks AdMob for non-personalized ads.
            if (!consent) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            request = builder.build()
        }
        callback(request)
    }

    fun initAds(context: Activity, consent: Boolean) {
        try {
            // Serves as a probe: if it throws, the catch branch initializes MobileAds and hands
            // the request to the initialization listener instead.
            MobileAds.getInitializationStatus() //being used to check if mobile ads is initialized

            buildRequest(consent) { request ->
                BannerAd.loadAd(this, context, request)
                // An interstitial is created only when interstitials are enabled, at least 15
                // minutes have passed since the last interstitial click, and a request exists.
                if (interstitialEnabled && isMinutesElapsed(context.lastInterstitialClick, 15) && request != null) {
                    when (AdManager.interstitialAd) {
                        // A new InterstitialAd is stored in AdManager with a listener that holds
                        // the request; an existing instance is not replaced.
                        null -> AdManager.interstitialAd = InterstitialAd(context).apply {
                            adUnitId = "ca-app-pub-0000000000000000/0000000000"
                            adListener = InterstitialAdListener(request, context)
                        }
                        else -> when {
                            AdManager.interstitialAd!!.isLoaded -> {

                            }
                            AdManager.interstitialAd?.isLoading ?: throw UninitializedPropertyAccessException("interstitialAd") -> {

                            }
                            AdManager.interstitialAd == null ->
                                throw UninitializedPropertyAccessException("interstitialAd")
                            else -> {

                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
            // Builds a fresh request with the same consent and passes it to the initialization
            // listener.
            buildRequest(consent) { request ->
                MobileAds.initialize(context, MobileAdsInitListener(this@BannerAd, request))
            }
        }
    }

    /**
     * The banner is added only when the user is not pro, is not banned and ads are enabled;
     * margins are then set on the given view's existing layout params, which must be
     * MarginLayoutParams.
     */
    fun addToLayout(adsLayout: RelativeLayout, view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        if (!activity.isPro && isNotBanned(activity) && adsEnabled) {
            adsLayout.addView(adView)
            if (view != null) {
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(left, top, right, bottom)
            }
        }
    }

    companion object {
        /**
         * A null request, a pro user or disabled ads cause the view to be destroyed and hidden,
         * skipped when it is already GONE so the destroy is not repeated.
         */
        fun loadAd(adview: BannerAd, activity: Context, request: AdRequest?) {
            if (!activity.isPro && request != null && adview.adsEnabled) {
                adview.adView.makeVisible()
                // The request is handed to BannerAdListener; this method does not itself call
                // loadAd on the AdView.
                adview.adView.adListener = BannerAdListener(adview, request, activity)
            } else if (adview.adView.visibility != View.GONE) {
                adview.adView.destroy()
                adview.adView.hideView()
            }
        }
    }
}
