/*
 * Drives MainActivity end to end in Robolectric with native graphics, so strokes are really
 * rendered and pixels can be read back. The helpers open the activity with the four extras the
 * library screen sends, feed touch events to the NotebookView, tap its side margins to turn pages
 * and run the page-curl animation on the paused main looper. Tests then check the page label, the
 * page's stored paths and the pixels of its bitmap. The last test goes from a library cover
 * through drawing, back and reopening to show that pages are kept.
 */
package com.syleno.apps.utility.notebook;

import static com.syleno.apps.utility.notebook.StartActivityTest.click;
import static com.syleno.apps.utility.notebook.StartActivityTest.message;
import static com.syleno.apps.utility.notebook.StartActivityTest.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.menue.adlibs.openxad.OpenXAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume, so the returned activity is laid out and already
     * shows a page.
     */
    static ActivityController<MainActivity> open(int id, String name, int cover, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(Constants.FIELD_ID, id);
        // The cast stores the name as a CharSequence extra, the type that StartActivityTest reads
        // back from the library's intents with getCharSequenceExtra.
        intent.putExtra(Constants.FIELD_NAME, (CharSequence) name);
        intent.putExtra(Constants.FIELD_COVER, cover);
        intent.putExtra(Constants.FIELD_PAGE, page);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static NotebookView view(MainActivity activity) {
        return (NotebookView) activity.findViewById(R.id.pager);
    }

    static String pageNumber(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_pageNum)).getText().toString();
    }

    static void touch(NotebookView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event goes back to the pool once the
        // view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A stroke from (x, y), 40 px to the right and down. */
    static void stroke(NotebookView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 20);
        touch(view, MotionEvent.ACTION_UP, x + 40, y + 40);
    }

    /** Runs the page curl's animation steps to their end. */
    static void animate() {
        // The main looper is paused, so the curl's delayed steps run only when its clock is
        // advanced; the tests show one second is enough for any flip to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap in a side margin, then the animation and the frame that the host draws after it. */
    static void flip(NotebookView view, boolean forward) {
        // A point 5 px from either edge lies inside a side margin, where a tap turns the page
        // instead of drawing.
        float x = forward ? view.getWidth() - 5 : 5;
        touch(view, MotionEvent.ACTION_DOWN, x, 100);
        touch(view, MotionEvent.ACTION_UP, x, 100);
        animate();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static int pixel(NotebookView view, int x, int y) {
        // Reads from the current page's bitmap rather than from anything drawn on screen.
        return view.getCurrentBmp().getPixel(x, y);
    }

    static boolean isDark(int color) {
        // Every channel must be below half scale, so black ink passes while white paper and eraser
        // strokes fail.
        return Color.red(color) < 0x80 && Color.green(color) < 0x80 && Color.blue(color) < 0x80;
    }

    @Test
    public void openShowsInsideCoverPaperSavedStrokesAndToolbar() {
        // Saved before the activity opens, so it has to be loaded from its file: one large blue
        // stroke from (100,100) to (140,100) on page 1, and an empty page 2.
        Notebook saved = new Notebook(3, "Work", 4, 2);
        saved.getPage(0).newPath(100, 100, Constants.SIZE_LARGE, Constants.COLOR_BLUE);
        saved.getPage(0).closePath(140, 100);
        saved.addPage();
        saved.save(RuntimeEnvironment.getApplication());

        MainActivity activity = open(3, "Work", 4, 2).get();
        // Cover 4 selects index 4 of the inside-cover table as the activity's background.
        assertEquals(Constants.INSIDECOVER_RES_IDS[4],
                shadowOf(activity.findViewById(R.id.main).getBackground()).getCreatedFromResId());
        assertEquals("- 1 / 2 -", pageNumber(activity));
        NotebookView view = view(activity);
        assertEquals(1, view.getNotebook().getPage(0).getNumPaths());
        // (120,100) is the middle of the saved stroke, so it must be blue.
        int ink = pixel(view, 120, 100);
        assertTrue(Color.blue(ink) > 0xC0 && Color.red(ink) < 0x80);
        // Away from the stroke, the paper for page look 2 is not neutral: its green exceeds its
        // red.
        int paper = pixel(view, 200, 200);
        assertTrue(Color.green(paper) > Color.red(paper));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.holder_menueButtons)).getChildCount());
        // The ad container's first child holds the ad view.
        ViewGroup ad = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.openxad)).getChildAt(0);
        assertTrue(ad.getChildAt(0) instanceof OpenXAdView);

        // Another notebook opens at its first page.
        flip(view, true);
        // The flip left the view on page 2; the new one-page notebook must still start at page 1
        // with a bitmap ready.
        view.setNotebook(new Notebook(2, "Other", 0, 0));
        assertEquals("- 1 / 1 -", pageNumber(activity));
        assertNotNull(view.getCurrentBmp());
    }

    @Test
    public void touchesBetweenTheMarginsDrawInThePensSizeAndColour() {
        NotebookView view = view(open(1, "Notebook 1", 0, 0).get());
        // The second stroke starts at x=10, inside the left margin, so it draws nothing and only
        // the first is kept.
        stroke(view, 100, 100);
        stroke(view, 10, 100);
        NotebookPage page = view.getNotebook().getPage(0);
        assertEquals(1, page.getNumPaths());
        assertEquals(Constants.COLOR_BLACK, page.getPathColor(0));
        assertEquals(Constants.SIZE_MEDIUM, page.getPathSize(0));
        // Down, move and up each add a point, so one stroke gives three (x, y) pairs.
        assertArrayEquals(new float[] { 100, 100, 120, 120, 140, 140 }, page.getPoints(), 0);
        // (120,120) lies on the stroke; (120,180) is 60 px below it, on bare paper.
        assertTrue(isDark(pixel(view, 120, 120)));
        assertFalse(isDark(pixel(view, 120, 180)));
    }

    @Test
    public void penOptionsChangeThePenAndMoveTheHighlight() {
        MainActivity activity = open(1, "Notebook 1", 0, 0).get();
        NotebookView view = view(activity);
        View panel = activity.findViewById(R.id.penOptions);
        // The panel starts hidden, and the same button both shows and hides it.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        activity.findViewById(R.id.btn_penOptions).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        activity.findViewById(R.id.btn_large).performClick();
        activity.findViewById(R.id.btn_red).performClick();
        // A second tap on the selected colour keeps it selected rather than clearing it.
        activity.findViewById(R.id.btn_red).performClick();
        assertEquals(Constants.SIZE_LARGE, view.getPenSize());
        assertEquals(Constants.COLOR_RED, view.getPen());
        // Only the chosen size and colour keep the icon-box background; the others lose theirs
        // entirely.
        for (int id : new int[] { R.id.btn_medium, R.id.btn_black }) {
            assertNull(activity.findViewById(id).getBackground());
        }
        for (int id : new int[] { R.id.btn_large, R.id.btn_red }) {
            assertEquals(R.drawable.img_iconbox, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
        }
        activity.findViewById(R.id.btn_penOptions).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // The pen choice must still hold after the panel is closed.
        stroke(view, 100, 100);
        assertEquals(Constants.COLOR_RED, view.getNotebook().getPage(0).getPathColor(0));
        assertEquals(Constants.SIZE_LARGE, view.getNotebook().getPage(0).getPathSize(0));
    }

    @Test
    public void eraserDrawsWhiteAtTheEraserWidthUntilThePenIsChosen() {
        MainActivity activity = open(1, "Notebook 1", 0, 0).get();
        NotebookView view = view(activity);
        stroke(view, 100, 100);
        // The eraser stroke retraces the pen stroke, so it is stored as a white path that hides
        // the ink under it.
        activity.findViewById(R.id.btn_eraser).performClick();
        stroke(view, 100, 100);
        NotebookPage page = view.getNotebook().getPage(0);
        assertEquals(Color.WHITE, page.getPathColor(1));
        assertFalse(isDark(pixel(view, 120, 120)));

        // Tapping the pen options again leaves the eraser and returns to the pen with its earlier
        // black.
        activity.findViewById(R.id.btn_penOptions).performClick();
        stroke(view, 100, 100);
        assertEquals(Constants.COLOR_BLACK, page.getPathColor(2));
    }

    @Test
    public void addDeleteAndClearPageFollowTheirDialogs() {
        MainActivity activity = open(1, "Notebook 1", 0, 0).get();
        NotebookView view = view(activity);
        activity.findViewById(R.id.btn_delPage).performClick();
        // With a single page, delete does nothing and shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.btn_addPage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.msg_addPage), message(dialog));
        // The same dialog's neutral button is clicked twice, adding two pages, while the view
        // stays on page 1, now of 3.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("- 1 / 3 -", pageNumber(activity));

        // The first page goes forward, a later one back.
        stroke(view, 100, 100);
        activity.findViewById(R.id.btn_delPage).performClick();
        assertEquals(string(R.string.msg_delPage), message(ShadowAlertDialog.getLatestAlertDialog()));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        animate();
        assertEquals("- 1 / 2 -", pageNumber(activity));
        // After the animation, page 1 is the former page 2, which has no strokes.
        assertEquals(0, view.getNotebook().getPage(0).getNumPaths());
        // Moves to the last page, so its deletion has to turn back, leaving page 1 of 1.
        flip(view, true);
        activity.findViewById(R.id.btn_delPage).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        animate();
        assertEquals("- 1 / 1 -", pageNumber(activity));

        stroke(view, 100, 100);
        activity.findViewById(R.id.btn_clearPage).performClick();
        assertEquals(string(R.string.msg_clearPage), message(ShadowAlertDialog.getLatestAlertDialog()));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Clearing empties the page's paths without turning the page.
        assertEquals(0, view.getNotebook().getPage(0).getNumPaths());
    }

    @Test
    public void marginTouchesTurnPagesNeverPastEitherEnd() {
        MainActivity activity = open(1, "Notebook 1", 0, 0).get();
        NotebookView view = view(activity);
        view.addPage();
        // A row 16 px above the bottom edge; near the left side it is light on the first page and
        // dark on a later one.
        int arrow = view.getHeight() - 16;
        // A back flip on page 1 has nowhere to go and leaves the label unchanged.
        flip(view, false);
        assertEquals("- 1 / 2 -", pageNumber(activity));
        assertFalse(isDark(pixel(view, 20, arrow)));

        flip(view, true);
        assertEquals("- 2 / 2 -", pageNumber(activity));
        assertTrue(isDark(pixel(view, 20, arrow)));
        // A forward flip on the last page does nothing either.
        flip(view, true);
        assertEquals("- 2 / 2 -", pageNumber(activity));

        // A flip back ends as its corner reaches the right edge, as soon as a flip forward.
        touch(view, MotionEvent.ACTION_DOWN, 5, 100);
        touch(view, MotionEvent.ACTION_UP, 5, 100);
        // Only 80 ms of animation run, yet the page has already changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        assertEquals("- 1 / 2 -", pageNumber(activity));
        // getPageNum counts from 1, the same as the label.
        assertEquals(1, view.getPageNum());
    }

    @Test
    public void sharePageSavesAJpegAndOffersIt() throws Exception {
        // External storage is unmounted unless a test sets it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = open(1, "Share test", 0, 0).get();
        // The path is relative to the working directory; deleting the file first means the JPEG
        // check sees only this run's output.
        File file = new File("sdcard/My Notebook/Share test/Page1");
        file.delete();
        activity.findViewById(R.id.btn_sharePage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.msg_share_option), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // The page is written as a JPEG named Page1, announced to the media scanner, and offered
        // through a chooser that wraps an image/jpeg send of that same file.
        assertTrue(NotebookTest.isJpeg(file));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharePageWithoutStorageOnlyToasts() {
        // Storage is left unmounted, so the save fails.
        MainActivity activity = open(1, "Notebook 1", 0, 0).get();
        activity.findViewById(R.id.btn_sharePage).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.msg_sdcard_error), ShadowToast.getTextOfLatestToast());
        // A failed save starts no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backSavesTheNotebookAndReopeningShowsTheSamePages() {
        // Opens the notebook from the library, so the activity gets the exact intent a cover tap
        // sends for the seeded notebook.
        StartActivity library = StartActivityTest.start();
        View cover = StartActivityTest.page(library, "Notebook 1");
        cover.performClick();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(library).getNextStartedActivity()).setup();
        MainActivity activity = controller.get();
        NotebookView view = view(activity);
        // Page 1 gets a pen stroke and an eraser stroke, page 2 a stroke after the pen is chosen
        // again, so colours, sizes and both pages must all survive.
        stroke(view, 100, 100);
        activity.findViewById(R.id.btn_eraser).performClick();
        stroke(view, 60, 150);
        view.addPage();
        flip(view, true);
        activity.findViewById(R.id.btn_penOptions).performClick();
        stroke(view, 200, 60);
        Notebook drawn = view.getNotebook();

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        // Running the rest of the lifecycle ends the first activity before the cover is tapped
        // again.
        controller.pause().stop().destroy();

        cover.performClick();
        Notebook reopened = view(Robolectric.buildActivity(MainActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get()).getNotebook();
        assertEquals(2, reopened.getNumPages());
        for (int i = 0; i < 2; i++) {
            NotebookPage a = drawn.getPage(i), b = reopened.getPage(i);
            assertArrayEquals(a.getPoints(), b.getPoints(), 0);
            assertArrayEquals(a.getColors(), b.getColors());
            assertArrayEquals(a.getSizes(), b.getSizes());
            assertArrayEquals(a.getPathLengths(), b.getPathLengths());
        }
        // Loaded paths are also rebuilt as drawable paths, not kept only as raw arrays.
        assertNotNull(reopened.getPage(1).getDrawPath(0));
    }
}
