/*
 * Tests Notebook's save format and page bitmaps, and NotebookStorage's exports, in Robolectric
 * with native graphics. Pages are built with the path calls, saved to the app's files directory as
 * notebook<id>.nbk and loaded back for comparison. Bitmaps are checked pixel by pixel, and exports
 * go to external storage and, through a linked Dropbox session, to a temporary folder that
 * receives the uploads.
 */
package com.syleno.apps.utility.notebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotebookTest {

    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Whether the file starts with the JPEG start-of-image marker. */
    static boolean isJpeg(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
    }

    @Test
    public void intsAreFourBigEndianBytes() {
        // 0x01020304 comes out with its high byte first.
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Notebook.intToByteArray(0x01020304));
        // Negative values, the minimum int, a colour and a float's bits must all come back
        // unchanged.
        for (int value : new int[] { 0, -1, Integer.MIN_VALUE, 0x7F80FF01, Color.WHITE, Float.floatToIntBits(-12.5f) }) {
            assertEquals(value, Notebook.byteArrayToInt(Notebook.intToByteArray(value)));
        }
    }

    @Test
    public void saveAndLoadFromFileKeepEveryPageAndPath() {
        Notebook notebook = new Notebook(7, "Work", 1, 2);
        NotebookPage page = notebook.getPage(0);
        page.newPath(10, 20, Constants.SIZE_LARGE, Constants.COLOR_RED);
        page.addPointToPath(15, 25, Constants.SIZE_LARGE, Constants.COLOR_RED);
        page.addPointToPath(20, 30, Constants.SIZE_LARGE, Constants.COLOR_RED);
        // Page 1's first path has four points: the start, two added points and the close.
        page.closePath(25, 35);
        // This form takes a colour and leaves the size at -1; -1 as an int is opaque white, so
        // this path is stored as an eraser stroke.
        page.newPath(50, 60, -1);
        page.closePath(55, 65);
        notebook.addPage();
        // Page 3 keeps an open path that was never closed, and it must still be saved.
        notebook.addPage().newPath(1.5f, -2.25f, Constants.SIZE_SMALL, Constants.COLOR_BLUE);
        notebook.getPage(2).addPointToPath(3, 4, Constants.SIZE_SMALL, Constants.COLOR_BLUE);
        notebook.save(context);
        assertTrue(context.getFileStreamPath("notebook7.nbk").exists());

        Notebook loaded = Notebook.loadFromFile(context, 7, "Work", 1, 2);
        assertEquals("Work", loaded.getName());
        // The fourth constructor argument comes back as the page look.
        assertEquals(2, loaded.getPageLook());
        assertEquals(3, loaded.getNumPages());
        for (int i = 0; i < 3; i++) {
            NotebookPage a = notebook.getPage(i), b = loaded.getPage(i);
            assertEquals(a.getNumPaths(), b.getNumPaths());
            assertArrayEquals(a.getPoints(), b.getPoints(), 0);
            assertArrayEquals(a.getColors(), b.getColors());
            assertArrayEquals(a.getSizes(), b.getSizes());
            assertArrayEquals(a.getPathLengths(), b.getPathLengths());
        }
        assertArrayEquals(new int[] { Constants.COLOR_RED, Color.WHITE }, loaded.getPage(0).getColors());
        assertArrayEquals(new int[] { 4, 2 }, loaded.getPage(0).getPathLengths());
        // A notebook with no saved file loads as null.
        assertNull(Notebook.loadFromFile(context, 8, "None", 0, 0));
    }

    @Test
    public void saveOnAFullDiskSaysSo() throws Exception {
        // Asking for the files directory creates it, so the link can be made inside it.
        context.getFilesDir();
        // The Linux /dev/full device rejects every write as out of space, so the save fails while
        // writing.
        Files.createSymbolicLink(context.getFileStreamPath("notebook9.nbk").toPath(), new File("/dev/full").toPath());
        new Notebook(9, "Work", 0, 0).save(context);
        // The failure is reported as a toast with the app's name.
        assertEquals(context.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pathsOwnTheirPointsInDrawingOrder() {
        NotebookPage page = new NotebookPage();
        // With no open path, closePath adds nothing.
        page.closePath(1, 1);
        assertEquals(0, page.getNumPaths());
        // Adding a point with no open path starts one.
        page.addPointToPath(1, 2, Constants.SIZE_SMALL, Constants.COLOR_BLUE);
        page.addPointToPath(3, 4, Constants.SIZE_SMALL, Constants.COLOR_BLUE);
        page.closePath(5, 6);
        page.newPath(7, 8, Constants.COLOR_RED);
        assertArrayEquals(new float[] { 1, 2, 3, 4, 5, 6, 7, 8 }, page.getPoints(), 0);
        assertArrayEquals(new int[] { 3, 1 }, page.getPathLengths());
        // The colour-only newPath gives the second path size -1.
        assertArrayEquals(new int[] { Constants.SIZE_SMALL, -1 }, page.getSizes());
        assertArrayEquals(new int[] { Constants.COLOR_BLUE, Constants.COLOR_RED }, page.getColors());
        page.clearAll();
        assertEquals(0, page.getNumPaths());
        // clearAll drops the points as well as the paths.
        assertEquals(0, page.getPoints().length);
    }

    @Test
    public void pageBitmapsShowInkOnWhiteAndEraseWithTheEraserWidth() {
        Notebook notebook = new Notebook(1, "Work", 0, 0);
        NotebookPage page = notebook.getPage(0);
        page.newPath(20, 50, Constants.SIZE_SMALL, Constants.COLOR_BLACK);
        page.closePath(180, 50);
        page.newPath(100, 40, -1);
        page.closePath(100, 60);
        // Gives a 200 by 100 bitmap drawn from the page's paths.
        Bitmap bmp = notebook.getPageAsBmp(0, 200, 100, null, 1);
        assertEquals(200, bmp.getWidth());
        assertEquals(100, bmp.getHeight());
        // The small black line along y=50 is pure black at its middle, while (50,80) is plain
        // white paper.
        assertEquals(Color.BLACK, bmp.getPixel(50, 50));
        assertEquals(Color.WHITE, bmp.getPixel(50, 80));
        // 8 px right of the eraser's vertical line is still white, so the eraser reaches at least
        // that far to each side.
        assertEquals(Color.WHITE, bmp.getPixel(108, 50));
    }

    @Test
    public void pagesAreSavedToExternalStorageOnlyWhenMounted() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
        File folder = new File("sdcard/My Notebook/Storage test");
        new File(folder, "Page2").delete();
        folder.delete();
        // makeDirs builds the folder even while storage is unmounted.
        new NotebookStorage().makeDirs(folder.getPath());
        assertTrue(folder.isDirectory());

        // Unmounted storage gives null and a toast.
        assertNull(NotebookStorage.savePageToExternal(context, bmp, "Storage test", 2));
        assertEquals(context.getString(R.string.msg_sdcard_error), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri uri = NotebookStorage.savePageToExternal(context, bmp, "Storage test", 2);
        // The file is named from the page number, with no extension.
        assertEquals(Uri.fromFile(new File(folder, "Page2")), uri);
        assertTrue(isJpeg(new File(folder, "Page2")));
    }

    @Test
    public void pagesGoToDropboxOnlyThroughALinkedSession() throws Exception {
        // The test expects the uploaded copy under the temporary folder set in this property.
        System.setProperty("dropbox.folder", dropbox.getRoot().getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
        AppKeyPair app = new AppKeyPair("key", "secret");
        File upload = new File(dropbox.getRoot(), "Work/Page3.jpg");

        // A session without an access token is unlinked: the call fails with a toast and uploads
        // nothing.
        DropboxAPI<AndroidAuthSession> unlinked = new DropboxAPI<>(new AndroidAuthSession(app, Session.AccessType.APP_FOLDER));
        assertFalse(NotebookStorage.savePageInDropBox(unlinked, context, bmp, "Work", 3));
        assertEquals(context.getString(R.string.msg_dropbox_error), ShadowToast.getTextOfLatestToast());
        assertFalse(upload.exists());

        DropboxAPI<AndroidAuthSession> linked = new DropboxAPI<>(new AndroidAuthSession(app,
                Session.AccessType.APP_FOLDER, new AccessTokenPair("token", "secret")));
        assertTrue(NotebookStorage.savePageInDropBox(linked, context, bmp, "Work", 3));
        // The page file is closed after its upload.
        int open = new File("/proc/self/fd").list().length;
        assertTrue(NotebookStorage.savePageInDropBox(linked, context, bmp, "Work", 3));
        assertEquals(open, new File("/proc/self/fd").list().length);
        // The upload is a byte-for-byte copy of the JPEG written to external storage, stored as
        // Work/Page3.jpg.
        assertArrayEquals(Files.readAllBytes(new File("sdcard/My Notebook/Work/Page3").toPath()),
                Files.readAllBytes(upload.toPath()));
    }
}
