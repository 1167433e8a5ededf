/*
 * Exercises StartActivity, the library screen whose ViewPager shows one cover per notebook row.
 * Tests go through its add, rename and delete dialogs and check the result in up to three places:
 * the pager's pages, the DatabaseHelper rows and, for deletion, the notebook's saved file. A cover
 * tap starts MainActivity with the notebook's id, name, cover and page look as extras, which
 * several tests read back. The static helpers are also used by MainActivityTest.
 */
package com.syleno.apps.utility.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The background colour the add dialog gives the selected cover.
     */
    static final int HIGHLIGHT = 0xFF33FF00;

    static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    static ViewPager pager(StartActivity activity) {
        return (ViewPager) activity.findViewById(R.id.holder_notebooks);
    }

    /** The pager's page that shows this title. */
    static View page(StartActivity activity, String title) {
        ViewPager pager = pager(activity);
        // Only pages the pager has already created are searched; a title that is not found fails
        // the test.
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (title(pager.getChildAt(c)).equals(title)) return pager.getChildAt(c);
        }
        throw new AssertionError("no page " + title);
    }

    static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(View page) {
        return ((TextView) page.findViewById(R.id.txt_name)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void click(AlertDialog dialog, int which) {
        // Alert dialog buttons deliver their clicks through a message on the main looper, so the
        // listener runs only once the looper is idled.
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void startShowsNotebookOneAndOpensIt() {
        StartActivity activity = start();
        ViewPager pager = pager(activity);
        // A new install has only the seeded notebook.
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("Notebook 1", title(page));
        // The library toolbar holds four buttons.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.holder_menueButtons)).getChildCount());

        assertTrue(page.performClick());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is enough on its own to open the notebook at page 1 of 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("- 1 / 1 -", ((TextView) main.findViewById(R.id.txt_pageNum)).getText().toString());
    }

    @Test
    public void newNotebookOffersUnlockedCoversAndAddsThePage() {
        StartActivity activity = start();
        activity.findViewById(R.id.btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup covers = (ViewGroup) dialog.findViewById(R.id.opt_cover);
        // Only one row of three covers is offered, followed by the shopping-cart button.
        assertEquals(2, covers.getChildCount());
        assertEquals(R.id.btn_shoppingcart, covers.getChildAt(1).getId());
        ViewGroup row = (ViewGroup) covers.getChildAt(0);
        assertEquals(3, row.getChildCount());
        // The first cover starts out selected.
        assertEquals(HIGHLIGHT, ((ColorDrawable) row.getChildAt(0).getBackground()).getColor());

        // Picking the third cover clears the first one's highlight to colour 0.
        row.getChildAt(2).performClick();
        assertEquals(0, ((ColorDrawable) row.getChildAt(0).getBackground()).getColor());
        // opt_1 chooses the page look that is saved as 1.
        dialog.findViewById(R.id.opt_1).performClick();
        ((TextView) dialog.findViewById(R.id.input_newName)).setText("Work");
        dialog.findViewById(R.id.btn_add).performClick();

        // Adding closes the dialog and puts a page with the third cover into the pager and a
        // matching row into the table.
        assertFalse(dialog.isShowing());
        assertEquals(2, pager(activity).getAdapter().getCount());
        View page = page(activity, "Work");
        assertEquals(Constants.COVER_RES_IDS[2], shadowOf(page.getBackground()).getCreatedFromResId());
        ContentValues row2 = new DatabaseHelper(activity).loadNotebook("Work");
        assertEquals(2, (int) row2.getAsInteger(Constants.FIELD_COVER));
        assertEquals(1, (int) row2.getAsInteger(Constants.FIELD_PAGE));
    }

    @Test
    public void cancelAddsNothingAndTheLimitShowsTheBuyPrompt() {
        StartActivity activity = start();
        activity.findViewById(R.id.btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_newName)).setText("Work");
        // Cancel closes the dialog without adding a page or a row, even though a name was typed.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertFalse(new DatabaseHelper(activity).checkName("Work"));

        // A second row reaches the limit, so a new library screen answers the add button with the
        // limit alert, and the pager keeps its two notebooks.
        new DatabaseHelper(activity).addNotebook("Work", 0, 0);
        activity = start();
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals(string(R.string.msg_maxNotebooks), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(2, pager(activity).getAdapter().getCount());
    }

    @Test
    public void titleTapRenamesTitleEntryAndRow() {
        StartActivity activity = start();
        View page = page(activity, "Notebook 1");
        page.findViewById(R.id.txt_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView input = (TextView) dialog.findViewById(R.id.input_newName);
        // The rename dialog starts with the current title.
        assertEquals("Notebook 1", input.getText().toString());
        input.setText("Diary");
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Diary", title(page));
        DatabaseHelper db = new DatabaseHelper(activity);
        assertTrue(db.checkName("Diary"));
        assertFalse(db.checkName("Notebook 1"));
        page.performClick();
        // The new name also reaches the extras of the next launch.
        assertEquals("Diary", shadowOf(activity).getNextStartedActivity().getCharSequenceExtra(Constants.FIELD_NAME).toString());
    }

    @Test
    public void deleteRemovesPageEntryFileAndRow() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.isEmpty();
        int id = db.addNotebook("Work", 0, 0);
        StartActivity activity = start();
        File file = activity.getFileStreamPath("notebook" + id + ".nbk");
        new Notebook(id, "Work", 0, 0).save(activity);
        assertTrue(file.exists());
        // Selects the new notebook, since delete acts on the pager's current page.
        pager(activity).setCurrentItem(1);

        activity.findViewById(R.id.btn_del).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(dialog).startsWith(string(R.string.msg_delNotebook)));
        // The confirmation ends with the notebook's name in quotes.
        assertTrue(message(dialog).endsWith("\"Work\""));
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, pager(activity).getAdapter().getCount());
        // Confirming removes the page, the saved file and the row, while the remaining notebook
        // still opens with id 1.
        assertFalse(file.exists());
        assertFalse(db.checkName("Work"));
        assertTrue(db.checkName("Notebook 1"));
        page(activity, "Notebook 1").performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra(Constants.FIELD_ID, 0));
    }

    @Test
    public void notebooksOfTheSameNameOpenAndDeleteOnTheirOwn() throws Exception {
        StartActivity activity = start();
        new Notebook(1, "Notebook 1", 0, 0).save(activity);
        activity.findViewById(R.id.btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.opt_cover)).getChildAt(0)).getChildAt(2).performClick();
        ((TextView) dialog.findViewById(R.id.input_newName)).setText("Notebook 1");
        // The new notebook shares the first one's title but has cover 2.
        dialog.findViewById(R.id.btn_add).performClick();

        ViewPager pager = pager(activity);
        pager.setCurrentItem(1);
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            // The titles match, so the page is found by its cover resource instead.
            if (shadowOf(page.getBackground()).getCreatedFromResId() == Constants.COVER_RES_IDS[2]) page.performClick();
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The second notebook opens with its own id and cover.
        assertEquals(2, intent.getIntExtra(Constants.FIELD_ID, 0));
        assertEquals(2, intent.getIntExtra(Constants.FIELD_COVER, 0));

        activity.findViewById(R.id.btn_del).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Deletion goes by id: only the second row is gone, and notebook 1's row and file remain.
        ContentValues[] rows = new DatabaseHelper(activity).loadNotebooks();
        assertEquals(1, rows.length);
        assertEquals("1", rows[0].getAsString(Constants.FIELD_ID));
        assertTrue(activity.getFileStreamPath("notebook1.nbk").exists());
    }

    @Test
    public void deleteOfTheLastNotebookOnlyToasts() {
        StartActivity activity = start();
        activity.findViewById(R.id.btn_del).performClick();
        // With a single notebook, delete only shows a toast and no confirmation.
        assertEquals(string(R.string.msg_minNotebooks), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertTrue(new DatabaseHelper(activity).checkName("Notebook 1"));
    }

    @Test
    public void coverTapOpensTheNotebookWithItsDetails() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.isEmpty();
        int id = db.addNotebook("Work", 1, 2);
        StartActivity activity = start();
        page(activity, "Work").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Every detail of the row reaches the intent, the name as a CharSequence.
        assertEquals(id, intent.getIntExtra(Constants.FIELD_ID, 0));
        assertEquals("Work", intent.getCharSequenceExtra(Constants.FIELD_NAME).toString());
        assertEquals(1, intent.getIntExtra(Constants.FIELD_COVER, 0));
        assertEquals(2, intent.getIntExtra(Constants.FIELD_PAGE, 0));
    }
}
