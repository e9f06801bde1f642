/*
 * Calls the storage helpers renameTheFile, deleteFile and handleSafPermission directly, with
 * MainActivity as context and a Kotlin callback that records its Boolean answer in result. Shadows
 * model the device: the media scanner answers every path at once, and ContextImpl reports a second
 * external files folder whenever sdCard is set. MediaRows records the paths whose MediaStore rows
 * the helpers delete, and SdCardDocuments plays the card's documents provider. The helpers answer
 * from background work through the main looper, so each test clears result, makes the call, and
 * polls with waitFor until the answer or the row change arrives.
 */
package app.files.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelableException;

import androidx.appcompat.app.AlertDialog;

import com.qualedex.game.recorder.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

// Rename, delete and SD card access on a pre-Q device (SDK_INT 28), with MainActivity as the host.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StorageJobsTest.DeviceScanner.class, StorageJobsTest.DeviceVolumes.class})
public class StorageJobsTest {

    // a device's media scanner reports every path it was given
    @Implements(MediaScannerConnection.class)
    public static class DeviceScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }

    // a device with an SD card keeps an app folder on it too
    @Implements(className = "android.app.ContextImpl")
    public static class DeviceVolumes extends ShadowContextImpl {
        /**
         * Null means no card; tearDown clears it, since a static value would outlast the test.
         */
        static String sdCard;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File primary = super.getExternalFilesDirs(type)[0];
            // With a card set, a second entry follows the primary one: the app's files folder
            // under the card root.
            return sdCard == null ? new File[]{primary} : new File[]{primary, new File(sdCard + "/Android/data/com.qualedex.game.recorder/files")};
        }
    }

    // Concurrent because the helpers delete rows from background threads while the test thread
    // polls contains.
    static final Set<String> rows = ConcurrentHashMap.newKeySet();

    // the device's MediaStore rows, by path
    public static class MediaRows extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A row goes when the first selection argument names its path; the answer is 1 if it was
         * there and 0 otherwise.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return rows.remove(args[0]) ? 1 : 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
    }

    // the SD card's documents provider: a video document that it fails to find when asked to rename it
    public static class SdCardDocuments extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query gets one row holding a MIME type, whatever is asked, so the row fits
            // only a one-column projection.
            cursor.addRow(new Object[]{"video/mp4"});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Every provider call fails with a FileNotFoundException carried across as a
            // ParcelableException, so a document rename made through call fails.
            throw new ParcelableException(new FileNotFoundException(arg));
        }
    }

    private MainActivity activity;
    // Null until the callback answers; volatile because the answer may be set on a background
    // thread while waitFor reads it.
    private volatile Boolean result;
    private final Function1<Boolean, Unit> callback = ok -> {
        result = ok;
        return Unit.INSTANCE;
    };

    private int sdkInt;

    @Before
    public void setUp() {
        // Registered under the media authority so MediaStore deletes reach MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sdkInt = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    @After
    public void tearDown() {
        DeviceVolumes.sdCard = null;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    // background work answers through the main looper
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // The looper is idled before each check so that answers posted by background work are
            // delivered; after 500 tries 10 ms apart the test fails.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("no answer");
    }

    private File saveFolder() {
        File folder = new File(PreferenceStore.getSaveRecordingsFolder(activity));
        folder.mkdirs();
        return folder;
    }

    @Test
    public void renameTheFileRenamesOnDiskAndDropsTheOldRow() throws Exception {
        File old = new File(saveFolder(), "a.mp4");
        old.createNewFile();
        // The row is added so that its removal shows the helper dropped it.
        rows.add(old.getPath());
        StorageUtilsKt.renameTheFile(activity, old.getPath(), old.getParent() + "/b.mp4", callback);
        waitFor(() -> result != null && !rows.contains(old.getPath()));
        assertEquals(true, result);
        assertTrue(new File(old.getParent(), "b.mp4").exists() && !old.exists());

        result = null;
        // A target in a folder that does not exist makes the rename answer false.
        StorageUtilsKt.renameTheFile(activity, old.getParent() + "/b.mp4", old.getParent() + "/no/such/folder/b.mp4", callback);
        waitFor(() -> result != null);
        assertEquals(false, result);
    }

    @Test
    public void deleteFileRemovesAFileAndAFolderButNotAnUnwritableInternalFile() throws Exception {
        File file = new File(saveFolder(), "a.mp4");
        file.createNewFile();
        File folder = new File(saveFolder(), "folder");
        folder.mkdir();
        // A file and an empty folder both go with the recursive flag off, each answering true and
        // losing its row.
        for (File item : new File[]{file, folder}) {
            rows.add(item.getPath());
            result = null;
            StorageUtilsKt.deleteFile(activity, StorageUtilsKt.toFileDirItem(item, activity), false, callback);
            waitFor(() -> result != null && !rows.contains(item.getPath()));
            assertEquals(true, result);
            assertFalse(item.exists());
        }
        // a folder that still holds files goes through the recursive delete
        File full = new File(saveFolder(), "full");
        new File(full, "inner").mkdirs();
        result = null;
        // A folder that holds a subfolder is deleted with the flag on.
        StorageUtilsKt.deleteFile(activity, StorageUtilsKt.toFileDirItem(full, activity), true, callback);
        waitFor(() -> result != null);
        assertEquals(true, result);
        assertFalse(full.exists());
        // under internal storage and not writable: canWrite() is false for a missing file (root may
        // write any file that exists)
        result = null;
        // Never created, so it is missing and therefore not writable.
        File locked = new File(PreferenceStore.getInternalStoragePath(activity), "locked.mp4");
        StorageUtilsKt.deleteFile(activity, StorageUtilsKt.toFileDirItem(locked, activity), false, callback);
        waitFor(() -> result != null);
        assertEquals(false, result);
    }

    @Test
    public void sdCardWriteAsksForTheTreeAndKeepsIt() {
        String sdCard = DeviceVolumes.sdCard = "/storage/ABCD-1234";
        // the device's document picker
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), picker);

        // A true return means the helper has to ask first and has shown its dialog.
        assertTrue(StorageUtilsKt.handleSafPermission(activity, sdCard + "/Movies/a.mp4", callback));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts the tree request, which the test answers with the card root's tree;
        // that calls back true and stores the tree.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(14, request.requestCode);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(true, result);
        assertEquals(tree.toString(), PreferenceStoreKt.getTreeUri(activity));

        // the kept tree lets the next write through at once
        result = null;
        // With the tree stored, a second path on the card needs no dialog: the helper returns
        // false and answers true at once.
        assertFalse(StorageUtilsKt.handleSafPermission(activity, sdCard + "/Movies/b.mp4", callback));
        assertEquals(true, result);
    }

    @Test
    public void renameOnTheSdCardReportsTheProvidersFailure() throws Exception {
        String sdCard = DeviceVolumes.sdCard = "/storage/ABCD-1234";
        // Registered under the external storage documents authority so that the tree's document
        // calls reach SdCardDocuments.
        Robolectric.setupContentProvider(SdCardDocuments.class, "com.android.externalstorage.documents");
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A");
        PreferenceStore.setTreeUri(activity, tree.toString());
        // Stores the tree and takes read and write grants on it, so the helper goes straight to
        // the provider, whose failing call makes the rename answer false.
        activity.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        StorageUtilsKt.renameTheFile(activity, sdCard + "/a.mp4", sdCard + "/b.mp4", callback);
        waitFor(() -> result != null);
        assertEquals(false, result);
    }

    @Test
    public void cancellingTheSdCardDialogAnswersFalse() {
        String sdCard = DeviceVolumes.sdCard = "/storage/ABCD-1234";
        // No tree is stored, so the dialog shows, and cancelling it answers false.
        assertTrue(StorageUtilsKt.handleSafPermission(activity, sdCard + "/a.mp4", callback));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, result);
    }
}
