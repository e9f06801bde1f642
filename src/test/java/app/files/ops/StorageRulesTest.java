/*
 * Calls the storage helpers, FileItem, Odading and PreferenceStore directly on the application
 * context, with no activity. Each test checks one group of rules: text for sizes and durations,
 * which names are valid, MIME types and path splitting, sort order, breadcrumb measuring, storage
 * labels on paths, and settings before and after writes.
 */
package app.files.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.qualedex.game.recorder.R;
import com.qualedex.game.recorder.ui.view.Odading;

import app.data.model.FileItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The rules the storage jobs rest on: labels, names, paths and the stored settings.
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sizesAndDurations() {
        assertEquals("0 B", StorageUtilsKt.formatFileSize(0));
        // Below 1024 a size stays in bytes with digit grouping; 1536 is 1.5 × 1024, and 2L << 30
        // is 2 × 2^30, shown as 2 GB.
        assertEquals("1,023 B", StorageUtilsKt.formatFileSize(1023));
        assertEquals("1.5 kB", StorageUtilsKt.formatFileSize(1536));
        assertEquals("2 GB", StorageUtilsKt.formatFileSize(2L << 30));
        // 125 seconds is 2 minutes 5 seconds.
        assertEquals("02:05", StorageUtilsKt.getFormattedDuration(125));
        assertEquals("01:02", StorageUtilsKt.getFormattedDuration(3725));
    }

    @Test
    public void namesAndPaths() {
        assertTrue(StorageUtilsKt.isFileNameValid("clip 1.mp4"));
        // Any one of / : * ? or a double quote makes a name invalid.
        for (String name : new String[]{"a/b", "a:b", "a*b", "a?b", "a\"b"}) {
            assertFalse(name, StorageUtilsKt.isFileNameValid(name));
        }
        // The extension matches regardless of case, and an unknown one gives no type.
        assertEquals("video/mp4", StorageUtilsKt.getTypeOfExtension("x.MP4"));
        assertEquals("image/jpeg", StorageUtilsKt.getTypeOfExtension("/a/b.jpg"));
        assertEquals("", StorageUtilsKt.getTypeOfExtension("c.txt"));
        assertEquals("/a/b", StorageUtilsKt.getParentPath("/a/b/c.mp4"));
        assertEquals("c.mp4", StorageUtilsKt.getFileNameFromPath("/a/b/c.mp4"));
        // A name with no slash comes back unchanged as its own parent.
        assertEquals("c.mp4", StorageUtilsKt.getParentPath("c.mp4"));
    }

    @Test
    public void pickerItemsSortByTheFlaggedKey() {
        FileItem bigOld = new FileItem("/a/b.mp4", "b.mp4", false, 0, 200, 1);
        FileItem smallNew = new FileItem("/a/a.mp4", "a.mp4", false, 0, 100, 2);
        try {
            FileItem.Companion.setSortFlags(2); // date
            // bigOld carries 200 and 1 against smallNew's 100 and 2, so it sorts first by date and
            // last by size, ascending in both.
            assertTrue(bigOld.compareTo(smallNew) < 0);
            FileItem.Companion.setSortFlags(4); // size
            assertTrue(bigOld.compareTo(smallNew) > 0);
        } finally {
            // The sort flags are shared, so they are reset even if an assertion fails.
            FileItem.Companion.setSortFlags(0);
        }
    }

    @Test
    public void breadcrumbsWithoutPaddingMeasureBeforeTheirFirstLayout() {
        Odading crumbs = new Odading(context, Robolectric.buildAttributeSet().build());
        crumbs.setRiceGrain(PreferenceStore.getInternalStoragePath(context) + "/Movies/Clips");
        crumbs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measured with an unbounded height before any layout, the view is as tall as its last
        // crumb.
        assertEquals(crumbs.getChildAt(crumbs.getChildCount() - 1).getMeasuredHeight(), crumbs.getMeasuredHeight());
    }

    @Test
    public void humanizePathNamesTheStorage() {
        // Storing SD_CARD_PATH tells humanizePath where the card starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SD_CARD_PATH", "/storage/ABCD-1234").commit();
        String internal = PreferenceStore.getInternalStoragePath(context);
        // The internal root becomes the internal label and the trailing slash is dropped; a path
        // on neither storage is prefixed with the root label.
        assertEquals(context.getString(R.string.internal) + "/Movies", StorageUtilsKt.humanizePath(context, internal + "/Movies/"));
        assertEquals(context.getString(R.string.sd_card) + "/Movies", StorageUtilsKt.humanizePath(context, "/storage/ABCD-1234/Movies"));
        assertEquals(context.getString(R.string.root) + "/data/x", StorageUtilsKt.humanizePath(context, "/data/x"));
    }

    @Test
    public void preferenceStoreDefaultsAndWrites() {
        // The default save folder sits under external storage, with screenshots in a Screenshots
        // folder inside it.
        String saveFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GameRecorder";
        assertEquals(Arrays.asList("8000000", "720", "30", "0", "0"), Arrays.asList(PreferenceStore.getBitRate(context),
                PreferenceStore.getResolution(context), PreferenceStore.getFrameRate(context),
                PreferenceStore.getOrientation(context), PreferenceStore.getCountDown(context)));
        assertTrue(PreferenceStore.isAudioOn(context) && !PreferenceStore.isHideFloatRecording(context) && !PreferenceStore.isPro(context));
        assertEquals(-1, PreferenceStore.getFloatingX(context));
        assertEquals(saveFolder, PreferenceStore.getSaveRecordingsFolder(context));
        assertEquals(saveFolder + "/Screenshots", PreferenceStore.getSaveScreenShotFolder(context));

        // the keys the settings screen and the folder picker write
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BIT_RATE", "4000000")
                .putBoolean("AUDIO", false).putString("SAVE_RECORDINGS", "/storage/ABCD-1234/Clips").commit();
        PreferenceStore.setFloatingX(context, 12);
        PreferenceStore.setTreeUri(context, "content://tree");
        PreferenceStoreKt.setPro(context, true);
        assertEquals("4000000", PreferenceStore.getBitRate(context));
        assertFalse(PreferenceStore.isAudioOn(context));
        assertEquals("/storage/ABCD-1234/Clips/Screenshots", PreferenceStore.getSaveScreenShotFolder(context));
        assertEquals(12, PreferenceStore.getFloatingX(context));
        assertEquals("content://tree", PreferenceStoreKt.getTreeUri(context));
        assertTrue(PreferenceStore.isPro(context));
    }
}
