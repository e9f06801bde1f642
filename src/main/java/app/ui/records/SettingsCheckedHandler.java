/*
 * Boolean callback that does work only when given true. It reads CHECKED_DOCUMENT from the
 * activity's default shared preferences and stores that value under SAVE_RECORDINGS. It then reads
 * the folder back through PreferenceStore and shows it, humanized, as the summary of the
 * listener's folder preference.
 */
package app.ui.records;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.qualedex.game.recorder.ui.fragment.SettingFragment.RootPreferenceFragment.DocumentSelectListener;

import app.files.ops.PreferenceStore;
import app.files.ops.StorageUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsCheckedHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final DocumentSelectListener listener;

    public SettingsCheckedHandler(DocumentSelectListener listener) {
        super(1);
        this.listener = listener;
    }

    @Override
    public Unit invoke(Boolean checked) {
        this.invoke(checked.booleanValue());
        return Unit.INSTANCE;
    }

    // Copies the checked document folder into the save recordings folder and refreshes the preference
    public void invoke(boolean it) {
        // When false, both preferences and the summary stay untouched.
        if (it) {
            AppCompatActivity activity = this.listener.getActivity();
            Intrinsics.checkNotNullParameter(activity, "$this$checkedDocumentSP");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Intrinsics.checkNotNullExpressionValue(preferences, "PreferenceManager.getDef…ltSharedPreferences(this)");
            // getString returns the given default when the key is absent, so an unset key still
            // yields a non-null string here.
            String checkedDocument = preferences.getString("CHECKED_DOCUMENT", "");
            Intrinsics.checkNotNull(checkedDocument);
            Intrinsics.checkNotNullParameter(activity, "$this$saveRecordingsFolderSP");
            SharedPreferences savePreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Intrinsics.checkNotNullExpressionValue(savePreferences, "PreferenceManager.getDef…ltSharedPreferences(this)");
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read of the same preferences right after it already sees the new
            // value.
            savePreferences.edit().putString("SAVE_RECORDINGS", checkedDocument).apply();
            Preference preference = this.listener.getFolderPreference();
            AppCompatActivity outerActivity = this.listener.getActivity();
            // The summary shows the folder as PreferenceStore reads it back, run through
            // humanizePath, not the raw copied string.
            preference.setSummary(StorageUtilsKt.humanizePath(outerActivity, PreferenceStore.getSaveRecordingsFolder(outerActivity)));
        }

    }
}
