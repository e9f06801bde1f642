package com.qualedex.game.recorder.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.qualedex.game.recorder.AboutActivity
import com.qualedex.game.recorder.R
import com.qualedex.game.recorder.ui.view.MyListPreference
import com.qualedex.game.recorder.ui.view.MyPreference
import com.qualedex.game.recorder.ui.view.MySwitchPreferenceCompat
import com.qualedex.game.recorder.ui.view.RemoveAdsPreference
import app.filepicker.list.FilePickerDialog as ConfirmDialog
import app.ads.showRemoveAdsDialog
import app.files.ops.PreferenceStore
import app.files.ops.handleSafPermission
import app.files.ops.humanizePath
import app.files.ops.isQAbove as isQOrLater
import app.ui.records.BaseRelativeLayout
import app.ui.records.SettingsCheckedHandler

/**
 * Layout view that hosts RootPreferenceFragment in the activity's R.id.settings container; it
 * keeps no state of its own, so setupViews and updateState have nothing to do.
 */
class SettingFragment(context: Context, attrs: AttributeSet) : BaseRelativeLayout(context, attrs) {

    override fun setupViews() {}
    override fun updateState() {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Places the preference screen into the activity's settings container
        try {
            // Throws if the view's context is not an AppCompatActivity; the catch below swallows
            // it and the container stays empty.
            val activity = context as AppCompatActivity
            // A transaction committed on a destroyed or finishing activity would throw, so the
            // screen is skipped there.
            if ( activity.isDestroyed || activity.isFinishing) {
                return
            }
            val fragmentManager = activity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // replace rather than add, so attaching the view again swaps in a fresh fragment
            // instead of stacking a second one.
            transaction.replace(R.id.settings, RootPreferenceFragment())
            // commit() throws once the activity has saved its state; that is swallowed too,
            // leaving no settings shown.
            transaction.commit()
        } catch (ignored:Exception) {
        }
    }

    class RootPreferenceFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // Init the values of the preferences...
            var listPreference = findPreference<MyListPreference>("BIT_RATE")!!
            // Only fills in a default when nothing is stored yet, so an earlier choice is kept.
            // The !! crashes if the key is missing from root_preferences.
            if (listPreference.value == null) {
                listPreference.value = PreferenceStore.getBitRate(requireContext())
            }
            listPreference = findPreference("RESOLUTION")!!
            if (listPreference.value == null) {
                listPreference.value = PreferenceStore.getResolution(requireContext())
            }
            listPreference = findPreference("FRAME_RATE")!!
            if (listPreference.value == null) {
                listPreference.value = PreferenceStore.getFrameRate(requireContext())
            }
            listPreference = findPreference("ORIENTATION")!!
            if (listPreference.value == null) {
                listPreference.value = PreferenceStore.getOrientation(requireContext())
            }
            // Unlike the lists, switches are reset from PreferenceStore on every creation, and a
            // missing key is just skipped.
            var switchPreference = findPreference<MySwitchPreferenceCompat>("AUDIO")
            switchPreference?.let {
                it.isChecked = PreferenceStore.isAudioOn(requireContext())
            }
            switchPreference = findPreference("HIDE_FLOAT_BUTTON")
            switchPreference?.let {
                it.isChecked = PreferenceStore.isHideFloatRecording(requireContext())
            }
            listPreference = findPreference("COUNTDOWN")!!
            if (listPreference.value == null) {
                listPreference.value = PreferenceStore.getCountDown(requireContext())
            }
            val activity = context as AppCompatActivity

            val docPreference = findPreference<MyPreference>("SAVE_FOLDER")
            // The folder can only be viewed and picked before Android Q; on Q and later the entry
            // stays disabled.
            if ( !isQOrLater()) {
                docPreference?.summary = activity.humanizePath(PreferenceStore.getSaveRecordingsFolder(activity))
                if (docPreference != null) {
                    docPreference.onPreferenceClickListener = DocumentSelectListener(activity, docPreference)
                }
            } else {
                docPreference?.isEnabled = false
            }

            findPreference<MyPreference>("ABOUT")?.onPreferenceClickListener = AboutClickListener(activity)
            val removeAds = findPreference<RemoveAdsPreference>("REMOVE_ADS")
            removeAds?.onPreferenceClickListener = Preference.OnPreferenceClickListener { showRemoveAdsDialog(activity); true }
        }

        override fun onStart() {
            super.onStart()
        }

        override fun onResume() {
            super.onResume()
            val removeAds = findPreference<RemoveAdsPreference>("REMOVE_ADS")
            // Checked on every resume so the entry turns off as soon as isPro becomes true, even
            // if that happened on another screen.
            removeAds?.isEnabled = !PreferenceStore.isPro(requireContext())
        }

        class DocumentSelectListener(
            val activity: AppCompatActivity,
            val folderPreference: MyPreference
        ) : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // Stores the chosen folder and then requests access to it
                class DocumentSaveCallback : (String) -> Unit {
                    override fun invoke(folderPath: String) {
                        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                        // The folder is saved before access is requested, so it stays stored
                        // whatever the permission outcome.
                        prefs.edit().putString("CHECKED_DOCUMENT", folderPath).apply()
                        activity.handleSafPermission(folderPath, SettingsCheckedHandler(this@DocumentSelectListener))
                    }
                }

                ConfirmDialog(
                    activity, PreferenceStore.getSaveRecordingsFolder(activity),
                    false, true,
                    DocumentSaveCallback()
                )
                // false reports the click as unhandled, so the preference's default click handling
                // still runs.
                return false
            }
        }

        class AboutClickListener(
            val activity: AppCompatActivity
        ) : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                activity.startActivity(
                    Intent(activity, AboutActivity::class.java)
                )
                return false
            }
        }

        /**
         * Shared stateless listener that handles nothing and returns false.
         */
        object NoOpClickListener : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(pref: Preference): Boolean {
                return false
            }
        }

    }

}
