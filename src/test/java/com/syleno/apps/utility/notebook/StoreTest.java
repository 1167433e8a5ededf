/*
 * Robolectric tests of how items owned in the stubbed Tapjoy store raise Constants.MAX_NOTEBOOKS
 * and unlock covers in the new-notebook dialog. Each test puts items into the stub's shared
 * purchased list, either before StartActivity starts or before a cart or buy-covers tap, then
 * reads the static Constants back. The list and those statics outlive a single test, so the @After
 * method restores the unpaid state after each one.
 */
package com.syleno.apps.utility.notebook;

import static com.syleno.apps.utility.notebook.StartActivityTest.click;
import static com.syleno.apps.utility.notebook.StartActivityTest.message;
import static com.syleno.apps.utility.notebook.StartActivityTest.start;
import static com.syleno.apps.utility.notebook.StartActivityTest.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.VGStoreItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The unpaid content of Constants.COVER_IS_UNLOCKED: only the first three of nine covers are
     * true. This matches the tests, which see covers 0 to 2 offered without any pack.
     */
    private static final boolean[] LOCKED = { true, true, true, false, false, false, false, false, false };

    /**
     * The stub hands out its own live list, so the items added here are what the app finds owned.
     */
    private final List<VGStoreItem> owned = TapjoyConnect.getTapjoyConnectInstance().getPurchasedItems();

    @After
    public void putBackTheUnpaidState() {
        owned.clear();
        Constants.MAX_NOTEBOOKS = 2;
        // Copies into the existing array, so code holding that array sees the reset too.
        System.arraycopy(LOCKED, 0, Constants.COVER_IS_UNLOCKED, 0, LOCKED.length);
    }

    private static View cart(StartActivity activity) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.holder_menueButtons);
        // The cart is taken to be the toolbar's last button, so a button added after it would be
        // clicked instead.
        return toolbar.getChildAt(toolbar.getChildCount() - 1);
    }

    /** The cover ids offered by the new-notebook dialog, row by row. */
    private static int[][] offeredCovers(StartActivity activity) {
        activity.findViewById(R.id.btn_add).performClick();
        ViewGroup covers = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.opt_cover);
        // Every child of opt_cover except the last is read as a row of covers. The expected arrays
        // in the tests take each cover view's id to equal its index, 0 to 8.
        int[][] rows = new int[covers.getChildCount() - 1][];
        for (int r = 0; r < rows.length; r++) {
            ViewGroup row = (ViewGroup) covers.getChildAt(r);
            rows[r] = new int[row.getChildCount()];
            for (int i = 0; i < rows[r].length; i++) rows[r][i] = row.getChildAt(i).getId();
        }
        return rows;
    }

    @Test
    public void unpaidCartAndBuyPromptsChangeNothing() {
        StartActivity activity = start();
        cart(activity).performClick();
        // With this notebook, which the fresh start below reads, the test expects the unpaid limit
        // of 2 to be reached, so the add button only prompts.
        new DatabaseHelper(activity).addNotebook("Work", 0, 0);
        activity = start();
        activity.findViewById(R.id.btn_add).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.msg_maxNotebooks), message(prompt));
        click(prompt, AlertDialog.BUTTON_POSITIVE);

        assertEquals(2, Constants.MAX_NOTEBOOKS);
        assertArrayEquals(LOCKED, Constants.COVER_IS_UNLOCKED);
    }

    @Test
    public void ownedItemsAppliedAtStartRaiseTheLimitAndUnlockPackOne() {
        // Two owned notebook items give a limit of 10 here, and one gives 5 in the last test.
        owned.add(new VGStoreItem(Constants.TAPJOY_NOTEBOOKS, 2));
        owned.add(new VGStoreItem(Constants.TAPJOY_COVER_1, 1));
        StartActivity activity = start();
        assertEquals(10, Constants.MAX_NOTEBOOKS);
        assertArrayEquals(new int[][] { { 0, 1, 2 }, { 3, 4, 5 } }, offeredCovers(activity));
    }

    @Test
    public void itemsDownloadedThroughTheCartUnlockPackTwo() {
        StartActivity activity = start();
        // Added after the start, so only the cart tap can apply it. Pack two puts covers 6 to 8 in
        // the second row while the limit stays 2.
        owned.add(new VGStoreItem(Constants.TAPJOY_COVER_2, 1));
        cart(activity).performClick();
        assertEquals(2, Constants.MAX_NOTEBOOKS);
        assertArrayEquals(new int[][] { { 0, 1, 2 }, { 6, 7, 8 } }, offeredCovers(activity));
    }

    @Test
    public void buyCoversPromptInTheDialogDownloadsOwnedItems() {
        StartActivity activity = start();
        activity.findViewById(R.id.btn_add).performClick();
        owned.add(new VGStoreItem(Constants.TAPJOY_NOTEBOOKS, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shoppingcart).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.msg_buyCovers), message(prompt));
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, Constants.MAX_NOTEBOOKS);
    }
}
