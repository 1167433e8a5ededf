/*
 * Checks DatabaseHelper's notebook table on its own: a new database starts with one seeded row,
 * ids count up from it, and rows are found by name but renamed and deleted by id.
 */
package com.syleno.apps.utility.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Robolectric gives every test a new application, so each test's database holds only the
     * seeded notebook.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void aNewDatabaseHoldsNotebookOne() {
        assertFalse(db.isEmpty());
        ContentValues[] rows = db.loadNotebooks();
        assertEquals(1, rows.length);
        assertEquals("1", rows[0].getAsString(Constants.FIELD_ID));
        assertEquals("Notebook 1", rows[0].getAsString(Constants.FIELD_NAME));
        assertEquals(0, (int) rows[0].getAsInteger(Constants.FIELD_COVER));
        assertEquals(0, (int) rows[0].getAsInteger(Constants.FIELD_PAGE));
    }

    @Test
    public void addLoadRenameAndDeleteANotebook() {
        int id = db.addNotebook("Tom's notes", 5, 2);
        // The seeded row has id 1, so the first added notebook gets 2; the apostrophe in the name
        // must survive both the insert and the lookup.
        assertEquals(2, id);
        ContentValues row = db.loadNotebook("Tom's notes");
        assertEquals(String.valueOf(id), row.getAsString(Constants.FIELD_ID));
        assertEquals("Tom's notes", row.getAsString(Constants.FIELD_NAME));
        assertEquals(5, (int) row.getAsInteger(Constants.FIELD_COVER));
        assertEquals(2, (int) row.getAsInteger(Constants.FIELD_PAGE));
        assertEquals(2, db.loadNotebooks().length);

        db.changeName(id, "Home");
        assertTrue(db.checkName("Home"));
        assertFalse(db.checkName("Tom's notes"));
        // The old name no longer finds a row, so the rename changed the row rather than adding
        // one.
        assertNull(db.loadNotebook("Tom's notes"));

        db.deleteNotebook(id);
        db.deleteNotebook(1);
        assertNull(db.loadNotebook("Home"));
        assertTrue(db.isEmpty());
        // With both rows deleted, loadNotebooks gives an empty array, not null.
        assertEquals(0, db.loadNotebooks().length);
    }

    @Test
    public void duplicateNamesGetTheirOwnIdsAndAreDeletedOneByOne() {
        int first = db.addNotebook("Work", 1, 0);
        assertEquals(first + 1, db.addNotebook("Work", 2, 1));
        db.deleteNotebook(first + 1);
        assertEquals(2, db.loadNotebooks().length);
        // The two "Work" rows get consecutive ids, and deleting the second by id leaves the first,
        // known by its cover 1.
        assertEquals(1, (int) db.loadNotebook("Work").getAsInteger(Constants.FIELD_COVER));
    }
}
