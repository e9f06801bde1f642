/*
 * Hosts a three-page ViewPager with tabs, a banner ad and a splash "buffer" view, and gates the
 * GameService recording service behind the overlay and storage permissions. onCreate checks the
 * overlay permission and either starts the service and moves on to initOrRequestPermission, or
 * shows the overlay warning layout, whose two buttons lead back into that same chain.
 * initOrRequestPermission builds the pager directly on Q and later; earlier, it hands the storage
 * result to PermissionSnackbarHandler. Results from settings screens, pickers and permission
 * dialogs come back through onActivityResult and onRequestPermissionsResult, which invoke the
 * callback fields stored before each request. EventBus events hide the splash view or finish the
 * activity, and onResume and onDestroy pass lifecycle calls on to the cached pager pages.
 */
package com.qualedex.game.recorder

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.google.android.material.tabs.TabLayout
import com.qualedex.game.recorder.service.GameService

import app.recorder.ui.NoOpCallback
import app.recorder.ui.PermissionSnackbarHandler
import app.filepicker.adapter.MainPagerAdapter
import app.ads.AdManager
import events.BufferEvent
import app.ads.BannerAd
import app.ads.BillingConnectionCallback
import app.ads.BillingManager
import app.ads.BufferViewHider
import app.ads.PurchaseListener
import app.ads.getLastBannerClick
import app.ads.personalizedAdsSetting
import app.ads.isMinutesElapsed
import app.ads.isNotBanned
import app.ads.showRemoveAdsDialog
import app.data.callback.PageChangeListener
import app.data.callback.TabSelectionListener
import app.data.model.ResumeEvent
import app.data.model.StartEvent
import app.files.ops.applyColorFilter
import app.files.ops.getAdjustedPrimaryColor
import app.files.ops.getBackgroundColor
import app.files.ops.getPermissionForType
import app.files.ops.getTextColor
import app.files.ops.hasPermission as hasPermissionForType
import app.files.ops.hideView
import app.files.ops.insertImage
import app.files.ops.isMAbove as isMarshmallowOrLater
import app.files.ops.isPro
import app.files.ops.PreferenceStore.isPro
import app.files.ops.isQAbove as isQOrLater
import app.files.ops.makeInvisible
import app.files.ops.makeVisible
import app.files.ops.setOverlayWarningShown
import app.files.ops.setUseOverlay
import app.files.ops.getOtgDocFile
import app.files.ops.otgPartition
import app.files.ops.otgRealPath
import app.files.ops.otgTreeUri
import app.files.ops.runInBackground
import app.files.ops.safPermissionCallback
import app.files.ops.treeUri

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.ThreadMode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : AppCompatActivity() {

    companion object {
        const val noAction = 0

        @JvmStatic
        fun initOrRequestPermission(activity: MainActivity) {
            if (isQOrLater()) {
                activity.setupPager()
            } else {
                val c1 = PermissionSnackbarHandler(activity)
                // Cleared first so that when permission is already held, no handler from an
                // earlier request is left to fire on a later result.
                activity.storagePermissionCallback = null
                if (activity.hasPermissionForType(1))
                    c1.invoke(true)
                else {
                    activity.storagePermissionCallback = c1
                    ActivityCompat.requestPermissions(activity, arrayOf(getPermissionForType(1)), 13)
                }
            }
        }

        /**
         * From O on, a service started while the app may be in the background must go through
         * startForegroundService, and the service must then call startForeground.
         */
        fun startRecordingService(activity: MainActivity) {
            val service = Intent(activity, GameService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(service)
            } else {
                activity.startService(service)
            }
        }

    }

    /**
     * Handler for request 12, invoked with the real overlay state once the settings screen
     * returns.
     */
    private var overlayPermissionCallback: ((Boolean) -> Unit)? = null
    /**
     * Handler for request 13, set only while a storage permission dialog is pending.
     */
    private var storagePermissionCallback: ((Boolean) -> Unit)? = null
    /**
     * Page to open: read from the launch or new intent and applied when the pager is built.
     */
    private var startTab = 0
    /**
     * Assigned at the top of onCreate, before super, because onPause, onResume and onDestroy all
     * use it.
     */
    lateinit var bannerManager : BannerAd

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adsLoaded(event: BufferEvent) {
        // The check makes a late BufferEvent harmless once the view is already hidden, for example
        // by BufferViewHider.
        if (findViewById<FrameLayout>(R.id.buffer_view) != null && findViewById<FrameLayout>(R.id.buffer_view).visibility == View.VISIBLE)
            findViewById<FrameLayout>(R.id.buffer_view).makeInvisible()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exitApp(event: ResumeEvent) {
        // Posting a ResumeEvent from anywhere closes this screen.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Below M overlays need no runtime grant, so the callback gets true. On M and later the
        // settings screen gives no useful result code, so Settings.canDrawOverlays is read again.
        if (requestCode == 12) {
            if (isMarshmallowOrLater())
                overlayPermissionCallback?.invoke(Settings.canDrawOverlays(this))
            else
                overlayPermissionCallback?.invoke(true)
        } else if (requestCode == 18) {
            // A null data intent skips both the StartEvent and the interstitial.
            if (data != null) {
                // on Q and later the editor wrote into the cache, so the edited copy goes into MediaStore's images
                val edited = data.getStringExtra("output_path")
                if (isQOrLater() && resultCode == RESULT_OK && edited != null)
                    // On Q and later StartEvent is posted only after insertImage finishes on the
                    // background thread, so listeners react once the copy exists.
                    runInBackground { insertImage(edited); EventBus.getDefault().post(StartEvent()) }
                else EventBus.getDefault().post(StartEvent())
                val ad = AdManager.interstitialAd
                // The interstitial is shown only for non-pro users and only if it has finished
                // loading; otherwise nothing is shown.
                if (ad != null && !isPro(this) && ad.isLoaded)
                    ad.show()
            }
        } else if (requestCode == 19) {
            val ad = AdManager.interstitialAd
            // Request 19 only gets the same interstitial check.
            if (ad != null && !isPro(this) && ad.isLoaded)
                ad.show()
        } else if (requestCode == 14 || requestCode == 15) {
            // the document tree picker that handleSafPermission started: 14 the SD card, 15 a USB drive
            val uri = data?.data
            if (resultCode == RESULT_OK && uri != null) {
                // Persisting both read and write grants keeps the tree URI usable after the app
                // restarts.
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                if (requestCode == 14) {
                    treeUri = uri.toString()
                } else {
                    otgTreeUri = uri.toString()
                    otgPartition = ""
                    // The stored partition is reset before getOtgDocFile resolves the drive again
                    // from otgRealPath.
                    getOtgDocFile(this, otgRealPath)
                }
            }
            // The callback is read and cleared before it runs, so it fires once, and a handler
            // that starts another picker can store a new one. It reports true only for RESULT_OK
            // with a URI.
            val callback = safPermissionCallback
            safPermissionCallback = null
            callback?.invoke(resultCode == RESULT_OK && uri != null)
        }
    }

    // MainActivity is singleTask: an open one gets the notification's tab here instead of in onCreate
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The current page is the fallback, so an intent without the extra leaves the pager where
        // it is.
        startTab = intent.getIntExtra("com.qualedex.game.recorder.ACTION_FRAGMENT", view_pager.currentItem)
        view_pager.setCurrentItem(startTab)
    }

    override fun onBackPressed() {
        // Back from any page but the first returns to page 0. Only from page 0, or with the pager
        // hidden, does the activity close.
        if (findViewById<ViewPager>(R.id.view_pager).currentItem != 0 && findViewById<ViewPager>(R.id.view_pager).visibility == View.VISIBLE) {
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(0)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The third argument is whether 15 minutes have passed since the last banner click.
        bannerManager = BannerAd(this, "ca-app-pub-0000000000000000/0000000000", isMinutesElapsed(getLastBannerClick(this),15), true, 0, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The banner goes into ad_view next to view_pager; the last argument is the banner height
        // in pixels.
        bannerManager.addToLayout(findViewById<RelativeLayout>(R.id.ad_view), findViewById<ViewPager>(R.id.view_pager), 0, 0, 0, bannerManager.adView.adSize.getHeightInPixels(this))

        // Handle Buffer View
        val splashTime = if (personalizedAdsSetting.equals("UNKNOWN", true))
            // The splash lasts 2500 ms while personalizedAdsSetting is "UNKNOWN" (case ignored),
            // otherwise 1500 ms.
            2500 else 1500

        val conManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = conManager.activeNetworkInfo

        // The splash stays up only for non-pro, non-banned users on a first creation (not a
        // recreation, where savedInstanceState is set) with a connected network. In every other
        // case it is hidden at once.
        if (!isPro(this) && isNotBanned(this) && savedInstanceState ==
            null && networkInfo != null && networkInfo.isConnected) {


            val h = Handler(Looper.getMainLooper())
            h.postDelayed(BufferViewHider(this), splashTime.toLong())

        } else {
            val bufferView = findViewById<FrameLayout>(R.id.buffer_view)
            bufferView.makeInvisible()
        }

        val pListener = PurchaseListener(this)
        // The client is stored in BillingManager before connecting; onDestroy ends the connection
        // only if it is ready.
        val billingClient = BillingClient.newBuilder(this).setListener(pListener).enablePendingPurchases().build()
        BillingManager.billClient = billingClient
        BillingManager.startConnection(BillingConnectionCallback(this))

        // Registered here and unregistered in onDestroy, so both subscribers live for the whole
        // activity.
        EventBus.getDefault().register(this)

        startTab = intent.getIntExtra("com.qualedex.game.recorder.ACTION_FRAGMENT", 0)

        // When granted, overlay use is switched on and the chain continues to the service and the
        // storage check. When denied, overlay use is off, and the warning layout shows while
        // OVERLAY_WARNING is unset or true; otherwise the chain continues without overlay.
        val callback = { granted : Boolean ->
            // Start recording service
            if (granted) {
                setUseOverlay(this, true)
                findViewById<ConstraintLayout>(R.id.layout_overlay).hideView()
                startRecordingService(this)
                initOrRequestPermission(this)
            } else {
                setUseOverlay(this, false)
                val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                if (prefs.getBoolean("OVERLAY_WARNING", true)) {
                    findViewById<ConstraintLayout>(R.id.layout_overlay).makeVisible()
                } else {
                    findViewById<ConstraintLayout>(R.id.layout_overlay).hideView()
                    startRecordingService(this)
                    initOrRequestPermission(this)
                }
            }
            val dialogBuilder = d.d.a.a.a_2(this)
            dialogBuilder.threshold = 4.0f
            dialogBuilder.session = 4
            dialogBuilder.formListener = NoOpCallback.INSTANCE
            d.d.a.a(dialogBuilder.context, dialogBuilder).show()
        }

        // Below M there is no overlay permission to check, so startup treats it as granted.
        if (isMarshmallowOrLater()) {
            if (Settings.canDrawOverlays(this)) callback.invoke(true)
            else callback.invoke(false)
        } else {
            callback.invoke(true)
        }

        findViewById<Button>(R.id.bt_allow_overlay).setOnClickListener {
            // Called with true before asking, whatever the user then answers.
            setOverlayWarningShown(this, true)

            // Unlike the startup callback, a denial here leaves the warning layout visible and
            // writes "0" to COUNTDOWN.
            val callback = { granted : Boolean ->
                // Start recording service
                if (granted) {
                    setUseOverlay(this, true)
                    findViewById<ConstraintLayout>(R.id.layout_overlay).hideView()
                    startRecordingService(this)
                    initOrRequestPermission(this)
                } else {
                    setUseOverlay(this, false)
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                    prefs.edit().putString("COUNTDOWN", "0").apply()
                }
            }

            // Cleared so that an immediate grant cannot leave a callback from an earlier tap
            // waiting for code 12.
            overlayPermissionCallback = null
            if (isMarshmallowOrLater()) {
                if (Settings.canDrawOverlays(this)) callback.invoke(true)
                else {
                    overlayPermissionCallback = callback
                    // Opens the system overlay settings page for this package; onActivityResult
                    // handles the return as request 12.
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        ), 12
                    )
                }
            } else {
                callback.invoke(true)
            }
        }

        findViewById<Button>(R.id.bt_use_notification_only).setOnClickListener {
            val cb = findViewById<CheckBox>(R.id.cb_dont_show_again)

            // The checkbox only changes the stored flag; the app goes on without overlay either
            // way.
            if (cb.isChecked)
                setOverlayWarningShown(this, false)

            findViewById<ConstraintLayout>(R.id.layout_overlay).hideView()
            startRecordingService(this)
            initOrRequestPermission(this)
        }

        // findViewById returns null when the layout lacks bt_remove_ads, and then neither
        // remove-ads button is wired.
        if (findViewById<ImageView>(R.id.bt_remove_ads) != null) {
            findViewById<ImageView>(R.id.bt_remove_ads).setOnClickListener {
                showRemoveAdsDialog(this)
            }
            findViewById<View>(R.id.bt_remove_ads_2).setOnClickListener { showRemoveAdsDialog(this) }
        }

    }

    override fun onDestroy() {
        // The ad view is destroyed and billing ended before the pages are told, then EventBus is
        // unregistered before super.
        bannerManager.adView.destroy()

        if (BillingManager.billClient.isReady) {
            BillingManager.billClient.endConnection()
        }

        val adapter = fragmentAdapter

        if (adapter != null) {
            // Each slot from 0 to size-1 of fragmentCache is read, and empty slots are skipped.
            for (i in 0 until adapter.fragmentCache.size()) {
                val page = adapter.fragmentCache[i]
                if (page != null)
                    page.onHostDestroy()
            }
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        // Pro users' banners are not paused here.
        if (!isPro(bannerManager.activity))
            bannerManager.adView.pause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the dialog is interrupted, and then the callback is not
        // called. Only the first entry is read because only one permission is requested.
        if (requestCode == 13 && grantResults.isNotEmpty()) {
            storagePermissionCallback?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner resumes or is destroyed depending on whether 15 minutes have passed since the
        // last click.
        bannerManager.resumeOrDestroy( isMinutesElapsed(getLastBannerClick(this), 15))

        val adapter = fragmentAdapter

        if (adapter != null) {
            for (i in 0 until adapter.fragmentCache.size()) {
                val page = adapter.fragmentCache[i]
                if (page != null)
                    page.onHostResume()
            }
        }


        val tabLayout = findViewById<TabLayout>(R.id.tab_layout_holder)

        // Colours are reapplied on every resume so theme changes made on the settings page show
        // up.
        tabLayout.background = ColorDrawable(getBackgroundColor(this))
        tabLayout.setSelectedTabIndicatorColor(this.getAdjustedPrimaryColor())

        // Change Tab colors
        val tabSelected = tabLayout.getTabAt(view_pager.currentItem)

        if (tabSelected?.icon != null)
            tabSelected.icon!!.applyColorFilter(this.getAdjustedPrimaryColor())


        // next and last name the two unselected tabs. Current 0 gives 1 and 2, current 1 gives 2
        // and 0, current 2 gives 0 and 1. The selected icon takes the primary colour and the other
        // two the text colour.
        val next = if (view_pager.currentItem == 0) 1 else if (view_pager.currentItem == 1) 2 else 0

        val tabNext = tabLayout.getTabAt(next)

        if (tabNext?.icon != null)
            tabNext.icon!!.applyColorFilter(getTextColor(this))

        val last = if (view_pager.currentItem == 0) 2 else if (view_pager.currentItem == 1) 0 else 1

        val tabLast = tabLayout.getTabAt(last)

        if (tabLast?.icon != null)
            tabLast.icon!!.applyColorFilter(getTextColor(this))

        if (isPro(this)) {
            // Both remove-ads buttons are assumed to exist here; onCreate checks only the first.
            findViewById<ImageView>(R.id.bt_remove_ads).hideView()
            findViewById<View>(R.id.bt_remove_ads_2).hideView()
        }


    }

    /**
     * Null until setupPager installs a MainPagerAdapter, so before storage access is settled,
     * onResume and onDestroy skip the page calls.
     */
    val fragmentAdapter: MainPagerAdapter?
        get() {
            val adapter = findViewById<ViewPager>(R.id.view_pager).adapter

            if (adapter is MainPagerAdapter)
                return adapter
            return null
        }

    fun setupPager() {
        view_pager.adapter = MainPagerAdapter(this)

        findViewById<TabLayout>(R.id.tab_layout_holder).setupWithViewPager(view_pager)

        // Keeps the selected tab in step when the user swipes pages.
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(PageChangeListener{pos ->
            findViewById<TabLayout>(R.id.tab_layout_holder).getTabAt(pos)?.select()
        })

        view_pager.setCurrentItem(startTab)
        // With a limit of 3 and three pages, no page is ever dropped from memory.
        view_pager.offscreenPageLimit = 3
        tab_layout_holder.getTabAt(0)?.icon = getDrawable(R.drawable.ic_video)
        tab_layout_holder.getTabAt(1)?.icon = getDrawable(R.drawable.ic_image)
        tab_layout_holder.getTabAt(2)?.icon = getDrawable(R.drawable.ic_settings_black)
        // Selecting a tab moves the pager and tints its icon with the primary colour; unselecting
        // tints the icon with the text colour.
        findViewById<TabLayout>(R.id.tab_layout_holder).setOnTabSelectedListener(TabSelectionListener(
            { tab -> findViewById<ViewPager>(R.id.view_pager).currentItem = tab.position
            if (tab.icon != null)
                tab.icon!!.applyColorFilter(this.getAdjustedPrimaryColor())},
            { tab -> if (tab.icon != null)
                tab.icon!!.applyColorFilter(getTextColor(this))}))
    }
}
