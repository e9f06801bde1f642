/*
 * Serves as the Application: it starts Mobile Ads when the country code is known, the network is
 * up and the user is not pro, then shows an app-open ad when the whole process returns to the
 * foreground. The activity callbacks record the most recently started activity, and when
 * MainActivity is created they copy remote config values into default shared preferences. Those
 * values are the enable flag, the count limit and the interval in seconds, and onMoveToForeground
 * reads them back. AppOpenAdLoader holds a single loaded ad with its load time and its loading and
 * showing flags. appOpenAdManager is assigned in onCreate, which completes before any activity
 * starts and reaches onActivityStarted.
 */
package com.qualedex.game.recorder.adutils

import ads.Adutils
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.qualedex.game.recorder.R
import extensions.getAppPrefs
import app.files.ops.isPro
import extensions.isNetworkConnected
import extensions.setFromOverlay
import java.util.Date
import utils.getOpenAdsCount
import utils.getShortCodeORCountryCode
import utils.setOpenAdsCount

class OpenAdsManager : Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * This is not replaced while an ad is showing, so the ad's own activity does not take the
     * place of the one the app was on.
     */
    private var currentActivity: Activity? = null
    lateinit var appOpenAdManager : AppOpenAdLoader
    /**
     * This stays 0 until the first move to the background, so the first foreground check on the
     * interval always passes.
     */
    private var lastBackgroundTime: Long = 0

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        // When any of these fails, Mobile Ads is not initialised, and the same test in
        // onMoveToForeground stops any ad from loading or showing.
        if (
            !getShortCodeORCountryCode(this).equals("UNKNOWN", true)
            && isNetworkConnected(this)
            && !isPro
        ) {
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder().setTestDeviceIds(
                    Adutils.testDeviceIds
                ).build()
            )
            MobileAds.disableMediationAdapterInitialization(this)
            MobileAds.initialize(this) { }
        }
        // ProcessLifecycleOwner sends ON_START and ON_STOP for the app as a whole, not for each
        // activity switch.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        appOpenAdManager = AppOpenAdLoader()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        lastBackgroundTime = System.currentTimeMillis()
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // The same gate is checked again here because the network state or the pro status can
        // change while the app runs.
        if (!getShortCodeORCountryCode(this).equals("UNKNOWN", true) && isNetworkConnected(this) && !isPro) {
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("OPEN_ADS_ENABLED", true)
            ) {
                // When the overlay flag is set, this foreground shows no ad; instead the flag is
                // handed to setFromOverlay with false.
                if (!getAppPrefs(this).getBoolean("IS_FROM_OVERLAY", false)) {
                    // If no activity has started yet, nothing happens on this foreground.
                    currentActivity?.let {
                        val loader = appOpenAdManager
                        val tracker = AdLoadingTracker(it)
                        if (!loader.showing) {
                            // Update the count
                            setOpenAdsCount(this, getOpenAdsCount(this) + 1)
                            // With no fresh ad, the load starts now, so the earliest it can show
                            // is on a later foreground.
                            if (!loader.isAdAvailable()) {
                                tracker.onAdDismissed()
                                loader.loadAd(it)
                            } else {
                                val countLimit = PreferenceManager.getDefaultSharedPreferences(this)
                                    .getLong("OPEN_ADS_COUNT_PREF", 3L)
                                // The count was already incremented above. With the default limit
                                // of 3, for example, a stored count of 1 becomes 2, and 2 >= 3 - 1
                                // lets the ad through.
                                if (getOpenAdsCount(this) >= countLimit - 1L) {
                                    val intervalSeconds = PreferenceManager.getDefaultSharedPreferences(this)
                                        .getLong("OPEN_ADS_INTERVAL_PREF", 15L)
                                    // The interval is stored in seconds: the default 15 means at
                                    // least 15000 ms since the last ON_STOP.
                                    if (System.currentTimeMillis() - lastBackgroundTime >= intervalSeconds * 1000
                                        && !Adutils.excludedActivities.contains(it.localClassName)
                                    ) {
                                        // The content callback is attached before show. `showing`
                                        // is set first so that activity starts during the ad keep
                                        // currentActivity unchanged and another foreground cannot
                                        // show a second ad.
                                        loader.ad!!.fullScreenContentCallback =
                                            OpenAdContentCallback(loader, tracker, it, this)
                                        loader.showing = true
                                        loader.ad!!.show(it)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    setFromOverlay(
                        this, false
                    )
                }
            }
        }
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // localClassName is relative to the app package, so this matches only an activity named
        // MainActivity in the package root.
        if (activity.localClassName == "MainActivity"){
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder().build()
            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            // The completion listener is tied to the activity, so its result is handled only while
            // that activity is around.
            remoteConfig.fetchAndActivate().addOnCompleteListener(
                activity
            ) { task ->
                if (task.isSuccessful) {
                    val isPrivacyPolicyRequired =
                        remoteConfig.getBoolean("privacy_policy_sub_enable")
                    // The privacy flag is only ever written as true; a later false value from
                    // remote config leaves a stored true in place.
                    if (isPrivacyPolicyRequired) {
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putBoolean("privacy_policy_sub_enable", isPrivacyPolicyRequired)
                            .apply()
                    }
                    val configOpenAd = remoteConfig.getBoolean("open_ads_enable")
                    // Both branches store the enable flag. When it is off, the stored count limit
                    // and interval keep their earlier values.
                    if (!configOpenAd) {
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("OPEN_ADS_ENABLED", configOpenAd).apply()
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("OPEN_ADS_ENABLED", configOpenAd).apply()
                        val countValue = remoteConfig.getLong("capping_value")
                        val intervalValue = remoteConfig.getLong("time_between_value")
                        // The -1 default means a missing preference is always written. Until then,
                        // onMoveToForeground falls back to its own defaults of 3 and 15.
                        if (countValue != PreferenceManager.getDefaultSharedPreferences(this).getLong(
                                "OPEN_ADS_COUNT_PREF", -1
                            ))
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(
                                "OPEN_ADS_COUNT_PREF", countValue
                            ).apply()
                        if (intervalValue != PreferenceManager.getDefaultSharedPreferences(this).getLong(
                                "OPEN_ADS_INTERVAL_PREF", -1
                            ))
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(
                                "OPEN_ADS_INTERVAL_PREF", intervalValue
                            ).apply()
                    }
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (!appOpenAdManager.showing){
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * Holds at most one ad at a time. `showing` is set by the foreground handler, not here.
     */
    inner class AppOpenAdLoader{
        var ad : AppOpenAd? = null
        private var loading = false
        var showing : Boolean = false
        private var loadedTime : Long = 0L
        // A loaded ad is kept for at most four hours
        fun isAdAvailable(): Boolean {
            // 4 * 3600 * 1000 = 14,400,000 ms, which still fits in an Int.
            return ad != null && Date().time - loadedTime < 4 * 3600 * 1000
        }
        fun loadAd(context: Context) {
            // Skips the call while a load is in flight or a fresh ad is held, so a ready ad is
            // never replaced.
            if (loading || isAdAvailable()) {
                return
            }
            loading = true
            val loadCallback: AppOpenAd.AppOpenAdLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    this@AppOpenAdLoader.ad = ad
                    loading = false
                    loadedTime = Date().time
                }

                // A failure only clears `loading`, so the next foreground without an ad tries
                // again.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loading = false
                }
            }

            val request = AdRequest.Builder().build()
            AppOpenAd.load(
                context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback
            )
        }
    }
    companion object {
        const val INITIAL_COUNT = 0
    }
    interface AdCallback {
        fun onAdDismissed()
        fun onAdFailed()
    }
}
