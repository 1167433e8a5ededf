/*
 * Robolectric tests of the sync button uploading a notebook's pages as JPEG files into the stubbed
 * Dropbox app folder. Each test points the stub's root at a fresh temporary folder, signs in,
 * starts StartActivity and taps sync. It then reads the result straight from the local folder
 * named after the notebook.
 */
package com.syleno.apps.utility.notebook;

import static com.syleno.apps.utility.notebook.StartActivityTest.message;
import static com.syleno.apps.utility.notebook.StartActivityTest.start;
import static com.syleno.apps.utility.notebook.StartActivityTest.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();

    private File folder;

    @Before
    public void linkTheDropboxFolder() {
        // The stub reads this property on every call. The rule has already made the temporary root
        // before any @Before method runs.
        System.setProperty("dropbox.folder", dropbox.getRoot().getPath());
        folder = new File(dropbox.getRoot(), "Notebook 1");
    }

    /** Signs in through the first tap and the return to the screen, as a user does. */
    private static void signIn() {
        // The first tap only starts the stub's sign-in, and the pause and resume give the activity
        // its return to the screen. The later start() activities rely on the link outliving this
        // controller.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.get().findViewById(R.id.btn_sync).performClick();
        controller.pause().resume();
    }

    private static void saveTwoPages(StartActivity activity) {
        Notebook notebook = new Notebook(1, "Notebook 1", 0, 0);
        notebook.getPage(0).newPath(40, 40, 4, Constants.COLOR_BLUE);
        notebook.getPage(0).closePath(80, 90);
        notebook.addPage();
        notebook.save(activity);
    }

    private String[] names() {
        // File.list() gives no fixed order, hence the sort. It gives null for a missing folder, so
        // call this only after a sync has made the folder.
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void syncSignsInThenUploadsEveryPageIntoTheEmptiedFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn();
        assertFalse(folder.exists());

        StartActivity activity = start();
        // Never opened, the notebook has no file yet: its one blank page goes up.
        activity.findViewById(R.id.btn_sync).performClick();
        assertEquals(string(R.string.msg_dropbox_succeeded), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertArrayEquals(new String[] { "Page1.jpg" }, names());

        // The folder exists now (403): it is emptied and filled again.
        assertTrue(new File(folder, "Page9.jpg").createNewFile());
        saveTwoPages(activity);
        // Without this reset, the first sync's success dialog would still be the latest and would
        // pass the check below.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.btn_sync).performClick();
        assertEquals(string(R.string.msg_dropbox_succeeded), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertArrayEquals(new String[] { "Page1.jpg", "Page2.jpg" }, names());
        assertTrue(NotebookTest.isJpeg(new File(folder, "Page1.jpg")));
    }

    @Test
    public void syncWithoutStorageUploadsNothingAndReportsNoSuccess() {
        signIn();
        StartActivity activity = start();
        saveTwoPages(activity);
        // Storage is left in Robolectric's default state here, which the test expects to count as
        // not mounted.
        activity.findViewById(R.id.btn_sync).performClick();
        assertEquals(string(R.string.msg_sdcard_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // list() would be null for a missing folder, so the test also expects the folder to be
        // made, though no page goes in.
        assertEquals(0, folder.list().length);
    }
}
