/*
 * Shows the user's notebooks as swipeable pages in a ViewPager and lets the user create, rename,
 * delete, open and upload them to Dropbox. onCreate loads the rows from DatabaseHelper and keeps
 * two parallel lists in step: m_notebooks holds the data, and the pager adapter holds one inflated
 * view per notebook. An index in one list is the same notebook in the other, so every add or
 * remove touches both. The pager's current item decides which notebook delete and upload act on.
 * Dropbox tokens live in the activity's private preferences, and a login started from
 * shareNotebook is finished in onResume when the user comes back.
 */
package com.syleno.apps.utility.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;

public class StartActivity extends Activity
{
    /**
     * Besides configuring the session, these two constants are also the preference names under
     * which the access token key and secret are saved.
     */
    final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    final static private String CRITTER_KEY = "YOUR_CRITTERCISM_APP_ID";

    /**
     * APP_FOLDER access confines createFolder, metadata and delete to the app's own folder in the
     * user's Dropbox, so a notebook's folder path is just its name.
     */
    final static private Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

    private DropboxAPI<AndroidAuthSession> m_dbApi;
    /**
     * Set from stored tokens in setupDropBox and after a finished login in onResume; shareNotebook
     * only uploads when it is true.
     */
    private boolean m_isLoggedIn;

    /**
     * Kept in the same order as the adapter's view list, so entry i describes the view at pager
     * position i.
     */
    private ArrayList<NotebookInfo> m_notebooks;

    private DatabaseHelper m_dbHelper;

    private ViewPager m_notebookHolder;
    private NotebookPagerAdapter m_notebookAdapter;

    /**
     * Choices made in the new-notebook dialog. They are reset to 0 each time it opens and read
     * when Add is pressed; m_selectedCover is a cover index taken from the tapped image's id.
     */
    private int m_selectedCover;
    private int m_selectedPage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        // Initialize members
        m_dbHelper = new DatabaseHelper(this);
        m_notebooks = new ArrayList<NotebookInfo>();

        m_notebookHolder = (ViewPager) findViewById(R.id.holder_notebooks);
        ArrayList<View> notebookViews = new ArrayList<View>();
        // The adapter keeps this very list, so later additions must go through the adapter's
        // addNotebookView to trigger a refresh.
        m_notebookAdapter = new NotebookPagerAdapter(notebookViews);
        m_notebookHolder.setAdapter(m_notebookAdapter);

        // Connect to Tapjoy
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", 
                "YOUR_TAPJOY_SECRET_KEY");
        // Runs after the connect request above because checkPurchases reads the shared Tapjoy
        // instance; it may raise MAX_NOTEBOOKS and unlock covers before any dialog reads them.
        TapjoyHandler.getInstance().checkPurchases();

        // Obtain a list of all available notebooks
        ContentValues[] arr_cv = m_dbHelper.loadNotebooks();

        // Display the notebooks
        for (int i = 0, length = arr_cv.length; i < length; ++i)
        {
            // Collect notebook info
            int id = arr_cv[i].getAsInteger(Constants.FIELD_ID);
            CharSequence name = arr_cv[i].getAsString(Constants.FIELD_NAME);
            int cover = arr_cv[i].getAsInteger(Constants.FIELD_COVER);
            int page = arr_cv[i].getAsInteger(Constants.FIELD_PAGE);

            // Add them to our list
            addNotebookView(name, cover, page);
            // Added right after its view so both lists keep the same length and order.
            m_notebooks.add(new NotebookInfo(id, name.toString(), cover, page));
        }

        // Get devices screen size info
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Setup the layout properly
        ViewGroup holder = (ViewGroup) findViewById(R.id.holder_menueButtons);

        // Set up the DropBox session
        setupDropBox();

        // Worked example: a 720-pixel-wide screen gives 48-pixel square buttons.
        int buttonSize = screenWidth / 15;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);

        TapjoyHandler tapjoy = TapjoyHandler.getInstance();
        Button btn_vend = tapjoy.addVendButton(this);
        btn_vend.setLayoutParams(params);

        holder.addView(btn_vend);

        findViewById(R.id.btn_add).setLayoutParams(params);
        findViewById(R.id.btn_del).setLayoutParams(params);
        findViewById(R.id.btn_sync).setLayoutParams(params);

        // The left group fits four buttons plus 20 pixels for padding; with 48-pixel buttons it is
        // 212 by 68 pixels.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                buttonSize * 4 + 20, buttonSize + 20, Gravity.LEFT);
        params1.setMargins(0, 10, 0, 0);
        holder.setLayoutParams(params1);
        holder.setPadding(10, 10, 0, 0);

        // The right group is sized the same way for three buttons: 164 by 68 with 48-pixel
        // buttons.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                buttonSize * 3 + 20, buttonSize + 20, Gravity.RIGHT);
        params2.setMargins(0, 10, 0, 0);

        View holder2 = findViewById(R.id.holder_otherButtons);
        holder2.setLayoutParams(params2);
        holder2.setPadding(10, 10, 0, 0);

        // Pushes the pager's content down by one button height.
        m_notebookHolder.setPadding(0, buttonSize, 0, 0);
    }    

    @Override
    protected void onResume()
    {
        super.onResume();

        // True only once the user has come back from the Dropbox login that startAuthentication
        // opened; on a plain resume nothing happens.
        if (m_dbApi.getSession().authenticationSuccessful())
        {
            // If finishAuthentication throws IllegalStateException, it is caught, nothing is
            // stored and m_isLoggedIn keeps its old value.
            try
            {
                // Get the authorization
                m_dbApi.getSession().finishAuthentication();

                // Store it locally
                AccessTokenPair tokens = m_dbApi.getSession().getAccessTokenPair();
                // Saved so that setupDropBox can rebuild a logged-in session on the next launch
                // without asking again.
                storeDbKeys(tokens.key, tokens.secret);

                m_isLoggedIn = true;
            }
            catch (IllegalStateException e) { }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * Pager adapter over a list of ready-made views: pages are never built on demand, only
     * attached to and detached from the pager.
     */
    public static class NotebookPagerAdapter extends PagerAdapter {

        private ArrayList<View> m_notebookViews;

        public NotebookPagerAdapter(ArrayList<View> p_notebooks) {
            super();
            m_notebookViews = p_notebooks;
        }

        /**
         * Only detaches the page; the view stays in the list so it can be attached again when the
         * user swipes back.
         */
        @Override
        public void destroyItem(View p_container, int p_position, Object p_view) {
            ((ViewPager) p_container).removeView((View) p_view);

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return m_notebookViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            for (int i=0, size=m_notebookViews.size(); i<size; ++i) {
                if (m_notebookViews == object) return i;
            }
            return POSITION_NONE;
        }

        /**
         * Attaches the stored view for this position and returns the view itself as the page key,
         * which isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View p_container, int p_position) {
            View bv = m_notebookViews.get(p_position);
            ((ViewPager) p_container).addView(bv);
            return bv;
        }

        @Override
        public boolean isViewFromObject(View p_view, Object p_object) {
            return p_view == p_object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No pager state is kept across recreation; onCreate rebuilds the list from the database.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        /**
         * notifyDataSetChanged makes the pager query getCount and getItemPosition again so the
         * change shows.
         */
        public void addNotebookView(View newView) {
            m_notebookViews.add(newView);
            notifyDataSetChanged();
        }

        public void removeNotebookView(int idx) {
            m_notebookViews.remove(idx);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the stored token key and secret; either is null if no login has been saved yet.
     */
    private String[] getDbKeys()
    {
        String[] keys = new String[2];
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        keys[0] = prefs.getString(APP_KEY, null);
        keys[1] = prefs.getString(APP_SECRET, null);

        return keys;
    }

    private void storeDbKeys(String p_key, String p_secret)
    {
        getPreferences(MODE_PRIVATE).edit()
                .putString(APP_KEY, p_key)
                .putString(APP_SECRET, p_secret)
                .commit();
    }

    /**
     * Builds the Dropbox session once per onCreate. With saved tokens it is treated as logged in
     * without contacting the server; otherwise a bare session is made, and login waits until the
     * user tries to upload.
     */
    private void setupDropBox()
    {
        AndroidAuthSession session;

        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        String[] stored_keys = getDbKeys();

        // Both parts must be present; a half-stored pair counts as not logged in.
        if (stored_keys[0] != null && stored_keys[1] != null)
        {
            // We have logged in previously
            session = new AndroidAuthSession(appKeys, ACCESS_TYPE, new AccessTokenPair(stored_keys[0], stored_keys[1]));
            m_isLoggedIn = true;
        }
        else
        {
            session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
            m_isLoggedIn = false;
        }
        m_dbApi = new DropboxAPI<AndroidAuthSession>(session);
    }

    /**
     * Inflates one cover view, titles it and appends it to the pager. Callers must add the
     * matching NotebookInfo at the same index, because the pager position is how the other methods
     * find it.
     */
    private void addNotebookView(CharSequence name, int cover, int page)
    {
        View notebookView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notebook, null);
        // cover is an index into Constants.COVER_RES_IDS, so it must be a valid index from the
        // database or the new-notebook dialog.
        notebookView.setBackgroundResource(Constants.COVER_RES_IDS[cover]);

        TextView title = (TextView) notebookView.findViewById(R.id.txt_name);
        title.setText(name); // Set the title
        final Activity activity = StartActivity.this;
        // Tapping the title opens a rename dialog prefilled with the current text.
        title.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // Prompt a dialog to rename the selected notebook
                CharSequence name = ((TextView) v).getText();

                // The dialog's input field can only be looked up after show(), so the old name is
                // filled in after the builder chain.
                AlertDialog alert = new AlertDialog.Builder(activity)
                .setView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_name, null))
                        .setPositiveButton(R.string._ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Get the new name from the dialog and change the button's text
                        CharSequence newName = ((TextView)((AlertDialog) dialog).findViewById(R.id.input_newName)).getText();
                        ((TextView) v).setText(newName);

                        // Change the name of the notebook info
                        NotebookInfo info = m_notebooks.get(m_notebookHolder.getCurrentItem());
                        // The entry renamed in memory and in the database is the pager's current
                        // item, taken when OK is pressed.
                        info.name = newName.toString();

                        // Change the name in the database
                        m_dbHelper.changeName(info.id, info.name);
                    }
                })
                .setNegativeButton(R.string._cancel, null)
                .show();
                ((TextView) alert.findViewById(R.id.input_newName)).setText(name);
            }
        });
        // Going through the adapter refreshes the pager; adding to the list directly would not.
        m_notebookAdapter.addNotebookView(notebookView); // Add the view in the scroller
    }

    /**
     * Inserts the database row first so the new NotebookInfo carries the id the database assigned,
     * then adds the list entry and the view, keeping both lists the same length.
     */
    private void createNotebook(CharSequence name, int cover, int page)
    {
        // Add a new notebook to the database and list
        String s_name = name.toString();
        int id = m_dbHelper.addNotebook(s_name, cover, page);
        m_notebooks.add(new NotebookInfo(id, s_name, cover, page));
        addNotebookView(name, cover, page);
    }

    /*
     * Add a new notebook and save it in the database. This function 
     * doesn't create the .nbk file.
     */
    public void addNotebook(View v)
    {
        // Some precautionary checks
        if (m_notebooks.size() < Constants.MAX_NOTEBOOKS)
        {
            // Open a dialog for creating a new notebook
            final Dialog dialogAdd = new Dialog(this);
            dialogAdd.setContentView(R.layout.dialog_new);
            dialogAdd.setTitle(R.string.title_newNotebook);
            dialogAdd.setCancelable(true);
            // With no cancel handling, cancelling only closes the dialog and creates nothing.
            dialogAdd.setOnCancelListener(null);

            // Two density-independent pixels, rounded: at density 1.5 this is (int)(3.0 + 0.5) = 3
            // pixels.
            int imgPadding = (int)(2 * getResources().getDisplayMetrics().density + 0.5f);

            LinearLayout parentContainer = (LinearLayout) dialogAdd.findViewById(R.id.opt_cover);
            LinearLayout container = null;
            LinearLayout.LayoutParams wcParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Reset so a previous dialog's choices do not carry over.
            m_selectedCover = 0;
            m_selectedPage = 0;

            // Listener for the cover option 'buttons'
            View.OnClickListener _onCoverClick = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Cover images sit in row layouts inside the opt_cover container, so the
                    // grandparent of an image is that container.
                    ViewGroup parentContainer = (ViewGroup) v.getParent().getParent();
                    int numKids = parentContainer.getChildCount();
                    for (int i=0; i<numKids-1;++i)
                    {
                        ViewGroup container = (ViewGroup) parentContainer.getChildAt(i);
                        int numGrandkids = container.getChildCount();
                        
                        for (int j=0; j<numGrandkids;++j)
                        {
                            container.getChildAt(j).setBackgroundColor(0);
                        }
                    }
                    // Emulate the radio button effect
                    v.setBackgroundColor(0xFF33FF00);

                    // Image ids are set to the cover index in the layout loop below, so this is an
                    // index into the cover arrays, not a layout id.
                    m_selectedCover = v.getId();
                }
            };

            // Listener for the page option 'buttons'
            View.OnClickListener _onPageClick = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The three page options share one parent, so clearing its children clears
                    // every option.
                    ViewGroup parentContainer = (ViewGroup) v.getParent();
                    int numKids = parentContainer.getChildCount();
                    for (int i=0; i<numKids;++i)
                    {
                        parentContainer.getChildAt(i).setBackgroundColor(0);
                    }
                    // Emulate the radio button effect
                    v.setBackgroundColor(0xFF33FF00);

                    // Maps the three option ids to page styles 1, 2 and 0; any other id falls back
                    // to 0.
                    int id = v.getId();
                    switch (id)
                    {
                    case R.id.opt_1:
                        m_selectedPage = 1;
                        break;
                    case R.id.opt_2:
                        m_selectedPage = 2;
                        break;
                    default:
                        m_selectedPage = 0;
                        break;
                    }
                }
            };

            // Set the listener for each of the image options
            dialogAdd.findViewById(R.id.opt_0).setOnClickListener(_onPageClick);
            dialogAdd.findViewById(R.id.opt_1).setOnClickListener(_onPageClick);
            dialogAdd.findViewById(R.id.opt_2).setOnClickListener(_onPageClick);

            // Lay out the unlocked covers in rows of three
            for (int i=0, maxCovers = Constants.COVER_NEW_RES_IDS.length, numCovers=0; i<maxCovers; ++i)
            {
                // Only unlocked covers are shown, and numCovers counts shown images so the rows
                // stay full: with covers 0, 2, 3 and 5 unlocked, 0, 2 and 3 fill row 0 and 5
                // starts row 1.
                if (Constants.COVER_IS_UNLOCKED[i])
                {
                if (numCovers%3 == 0)
                {
                    container = new LinearLayout(this);
                    container.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    // Each new row goes in at index numCovers/3, ahead of any children opt_cover
                    // already holds.
                    parentContainer.addView(container, numCovers/3);
                }
                ImageView img = new ImageView(this);
                // The cover index doubles as the view id, which _onCoverClick reads back as the
                // selection.
                img.setId(i);
                img.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
                img.setLayoutParams(wcParams);
                img.setImageResource(Constants.COVER_NEW_RES_IDS[i]);
                img.setOnClickListener(_onCoverClick);

                container.addView(img);
                    ++numCovers;
                }
            }

            // Make sure that the first cover is selected
            ((ViewGroup) parentContainer.getChildAt(0)).getChildAt(0).setBackgroundColor(0xFF33FF00);

            // Standard dialog stuff
            View.OnClickListener _onClick = new View.OnClickListener()
            {
                // One listener serves both buttons: Add creates the notebook from the current
                // selections, and either button then closes the dialog.
                public void onClick(View v)
                {
                    if (v.getId() == R.id.btn_add)
                    {
                        CharSequence name = ((EditText)dialogAdd.findViewById(
                                R.id.input_newName)).getText();

                        // Create a new notebook with the chosen data as params
                        createNotebook(name, m_selectedCover, m_selectedPage);
                    }
                    dialogAdd.cancel();
                }
            };
            // Set the listeners for the clickable elements on the create dialog
            dialogAdd.findViewById(R.id.btn_add).setOnClickListener(_onClick);
            dialogAdd.findViewById(R.id.btn_cancel).setOnClickListener(_onClick);

            final Activity activity = this;
            // The cart button asks first; answering yes opens the Tapjoy store through the shared
            // TapjoyHandler listener.
            dialogAdd.findViewById(R.id.btn_shoppingcart).setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            new AlertDialog.Builder(activity)
                            .setMessage(R.string.msg_buyCovers)
                            .setPositiveButton(R.string._yes, TapjoyHandler.dialogClick)
                            .setNegativeButton(R.string._no, null)
                            .show();
                        }
                    }
            );

            dialogAdd.show(); // Show the dialog
        }
        else {

            // Maximum number of notebooks has been reached
            new AlertDialog.Builder(this)
            .setMessage(R.string.msg_maxNotebooks)
            .setPositiveButton(R.string._yes, TapjoyHandler.dialogClick)
            .setNegativeButton(R.string._no, null)
            .show();
        }

    }

    /*
     * Deletes the selected notebook from the storage
     */
    public void deleteNotebook(View v)
    {
        // At least two notebooks must exist before one can be removed, so neither the list nor the
        // pager ever becomes empty.
        if (m_notebooks.size() > 1)
        {
            // Prompt user for confirmation
            String msg = new StringBuilder(getResources().getString(
                    R.string.msg_delNotebook)).append("\n \"").append(
                            m_notebooks.get(m_notebookHolder.getCurrentItem()).name).append(
                                    "\"").toString();
            // The prompt quotes the name of the notebook currently shown in the pager.
            new AlertDialog.Builder(this)
            .setMessage(msg).setPositiveButton(R.string._yes,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Remove the notebook view from the screen
                            int idx = m_notebookHolder.getCurrentItem();
                            // info is read before the removals because the file name and the
                            // database row both need its id.
                            final NotebookInfo info = m_notebooks.get(idx);

                            // Moves the pager back one page first, so the left neighbour shows
                            // afterwards; at index 0 the pager stays put and the next notebook
                            // moves into place.
                            if (idx > 0) m_notebookHolder.setCurrentItem(idx-1);

                            // The view, list entry, file notebook<id>.nbk (id 7 gives
                            // notebook7.nbk) and database row are all removed. The database row
                            // goes by id.
                            m_notebookAdapter.removeNotebookView(idx);

                            // Remove the notebook from the application's memory
                            m_notebooks.remove(idx);

                            // Remove the notebook file from the storage
                            deleteFile("notebook"+info.id+".nbk");

                            // Remove the notebook from the database
                            m_dbHelper.deleteNotebook(info.id);
                        }
                    }).setNegativeButton(R.string._no, null).show();
        }
        else
        {
            // Can't delete. Atleast one notebook always should exist
            Toast.makeText(this, R.string.msg_minNotebooks, Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Uploads the notebook pages to the user's Dropbox (if accessible). 
     */
    public void shareNotebook(View v)
    {
        AndroidAuthSession session = m_dbApi.getSession();
        // When not logged in, nothing is uploaded: the tap only starts the Dropbox login, and the
        // user must tap again after returning.
        if (m_isLoggedIn)
        {
            // Destination folder is named after the current notebook
            NotebookInfo info = m_notebooks.get(m_notebookHolder.getCurrentItem());
            // The destination folder takes the notebook's current name.
            String folderName = info.name;

            // Set only when the folder was created or already exists; every other outcome skips
            // the upload.
            boolean canContinue = false;
            try
            {
                // Create the folder for the notebook
                m_dbApi.createFolder(folderName);
                canContinue = true;
            }
            catch (DropboxUnlinkedException e)
            {
                // The AndroidAuthSession was not linked to a Dropbox account.
                session.startAuthentication(StartActivity.this);
            }
            catch (DropboxServerException e)
            {
                // A 403 from createFolder is taken to mean the folder already exists, so the
                // upload goes ahead.
                if (e.error == DropboxServerException._403_FORBIDDEN)
                {
                    // Folder exists
                    canContinue = true;
                }
                else
                {
                    // Not good in any case
                    Log.e("DbExampleLog", "Something went wrong while uploading", e);
                }
            }
            catch (DropboxException e)
            {
                // Unknown error
                Log.e("DbExampleLog", "Something went wrong while uploading", e);
            }

            // Check if we can continue
            if (canContinue)
            {
                // Load the notebook object
                Notebook notebook = Notebook.loadFromFile(this, info.id, info.name, 
                        info.coverRes, info.pageRes);
                // A notebook never opened has no file yet; like MainActivity, start a new one.
                if (notebook == null)
                    notebook = new Notebook(info.id, info.name, info.coverRes, info.pageRes);

                // Delete existing content before uploading
                int i=0;
                // Every entry already in the folder is deleted first, so pages left from an
                // earlier upload do not linger; a failure here is only printed, and the upload
                // still runs.
                try
                {
                    DropboxAPI.Entry metadata = m_dbApi.metadata("/"+folderName, 0, 
                            null, true, null);
                    
                    for (int length=metadata.contents.size(); i<length; ++i) {
                        
                        m_dbApi.delete(metadata.contents.get(i).path);
                    }
                }
                catch (DropboxException e1)
                {
                    e1.printStackTrace();
                }

                // Proceed to convert each page to a standard image
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Pages are rendered at full screen size and density, so the size of the uploaded
                // images depends on the uploading device.
                final float scale = metrics.density;
                final int width = metrics.widthPixels;
                final int height = metrics.heightPixels;

                // pageRes is an index into PAGE_RES_IDS; the decoded image is the background drawn
                // under every page.
                Bitmap imgBg = BitmapFactory.decodeResource(getResources(), Constants.PAGE_RES_IDS[info.pageRes]);

                Bitmap img;
                int size = notebook.getNumPages();
                boolean didSucceed = true;

                // Upload the images to Dropbox
                for (i=0; i<size; ++i)
                {
                    img = notebook.getPageAsBmp(i, width, height, imgBg, scale);

                    // Because of the && short-circuit, once one upload fails the remaining pages
                    // are still rendered but not uploaded; uploaded pages are numbered from 1.
                    didSucceed = (didSucceed && NotebookStorage.savePageInDropBox(this.m_dbApi, this, img, info.name, i+1));
                }

                // Inform the user
                if (didSucceed)
                {
                    // Only a run where every page succeeds shows a message; failures end without
                    // one.
                    new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_dropbox_succeeded)
                    .setNeutralButton(R.string._ok, null)
                    .show();
                }
            }
        } else {
        	session.startAuthentication(StartActivity.this);
        }
    }

    /**
     * Opens the notebook of the tapped view, found by its place in the pager, so notebooks of the
     * same name open on their own. A view not in the pager (-1) does nothing.
     */
    public void loadNotebookDetails(View v)
    {
        // Prepare to start the main activity
        Intent intent = new Intent(this, MainActivity.class);

        // Get notebook data from the text view
        CharSequence name = ((TextView) v.findViewById(R.id.txt_name)).getText();

        // Find the corresponding notebook info object
        int idx = m_notebookAdapter.m_notebookViews.indexOf(v);

        // indexOf relies on View equality, which is identity, so the index is the pager position
        // and also the index into m_notebooks.
        if (idx > -1)
        {
            // Put the info in a bundle that will be read later on
            NotebookInfo info = m_notebooks.get(idx);

            intent.putExtra(Constants.FIELD_ID, info.id);
            // The name comes from the title text rather than info.name; after a rename both hold
            // the new name.
            intent.putExtra(Constants.FIELD_NAME, name);
            intent.putExtra(Constants.FIELD_COVER, info.coverRes);
            intent.putExtra(Constants.FIELD_PAGE, info.pageRes);

            startActivity(intent);
        }
    }

    /**
     * Holder for one database row; coverRes and pageRes are indexes into the Constants resource
     * arrays, not resource ids.
     */
    private class NotebookInfo {

        public int id;
        public String name;
        public int coverRes;
        public int pageRes;

        public NotebookInfo(int p_id, String p_name, int p_cover, int p_page) {
            this.id = p_id;
            this.name = p_name;
            this.coverRes = p_cover;
            this.pageRes = p_page;
        }
    }
}
