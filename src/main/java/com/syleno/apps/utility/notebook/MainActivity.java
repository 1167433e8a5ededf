/*
 * Shows one notebook for drawing, chosen through Intent extras. onCreate loads the saved notebook
 * or makes a blank one, hands it to the NotebookView pager, and sizes every toolbar button to a
 * square based on screen width. It also adds a Tapjoy vend button and an OpenX ad view. The public
 * methods that take a View act on the shared pager: they change pen size or colour, switch to the
 * eraser, or add, delete, clear or share pages. onDestroy saves the notebook.
 */
package com.syleno.apps.utility.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.menue.adlibs.openxad.OpenXAdView;
import com.menue.adlibs.openxad.OpenXad;

public class MainActivity extends Activity {
	
	/**
	 * The pager owns the open notebook, the current page and the pen state; every handler reads or
	 * changes the notebook through this field.
	 */
	private NotebookView m_pager;
	
	private OpenXad ad;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        m_pager = (NotebookView) findViewById(R.id.pager);
        m_pager.setPageNumberView((TextView) findViewById(R.id.txt_pageNum));
        
        // Read selected notebook's details
        Intent thisIntent = getIntent();
        // The name extra must be present, because toString is called on it. The id, cover and page
        // extras fall back to 0 when absent.
        int id = thisIntent.getIntExtra(Constants.FIELD_ID, 0);
        String name = thisIntent.getCharSequenceExtra(Constants.FIELD_NAME).toString();
        // Used as an index into Constants.INSIDECOVER_RES_IDS, so it must lie between 0 and 8.
        int coverRes = thisIntent.getIntExtra(Constants.FIELD_COVER, 0);
        int pageRes = thisIntent.getIntExtra(Constants.FIELD_PAGE, 0);
        
        // Set background according to selected cover
        findViewById(R.id.main).setBackgroundResource(Constants.INSIDECOVER_RES_IDS[coverRes]);
        
        // Load selected notebook
        Notebook notebook = Notebook.loadFromFile(this, id, name, coverRes, pageRes);
        // A null result means nothing could be loaded, so a blank notebook with the same id, name,
        // cover and paper is used instead.
        if (notebook == null)
        	notebook = new Notebook(id, name, coverRes, pageRes); // Create if doesn't exist
        m_pager.setNotebook(notebook);
        
        // Position buttons
        ViewGroup holder = (ViewGroup) findViewById(R.id.holder_menueButtons);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Every toolbar button is a square one fifteenth of the screen width; for example, a 720
        // px wide screen gives 48 px buttons.
        int btnSize = screenWidth / 15;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnSize, btnSize);
        
        // Add vend button for Tapjoy
        TapjoyHandler tapjoy = TapjoyHandler.getInstance();
        // The vend button gets the same square size and is added to the left holder alongside the
        // other menu buttons.
        Button btn_vend = tapjoy.addVendButton(this);
        btn_vend.setLayoutParams(params);
        holder.addView(btn_vend);
        
        findViewById(R.id.btn_penOptions).setLayoutParams(params);
        findViewById(R.id.btn_eraser).setLayoutParams(params);
        findViewById(R.id.btn_addPage).setLayoutParams(params);
        findViewById(R.id.btn_delPage).setLayoutParams(params);
        findViewById(R.id.btn_clearPage).setLayoutParams(params);
        findViewById(R.id.btn_sharePage).setLayoutParams(params);
        findViewById(R.id.btn_back).setLayoutParams(params);
        
        // Left holder is four buttons wide plus 20 px; with 48 px buttons it is 212 by 68 px,
        // placed 10 px from the top.
        FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(btnSize * 4 + 20, btnSize + 20, Gravity.LEFT);
        framelayoutParams.setMargins(0, 10, 0, 0);
        holder.setLayoutParams(framelayoutParams);
        holder.setPadding(10, 10, 0, 0);
        
        // Right holder fits seven buttons: 7 × 48 + 20 = 356 px wide for a 720 px screen.
        framelayoutParams = new FrameLayout.LayoutParams(btnSize * 7 + 20, btnSize + 20, Gravity.RIGHT);
        framelayoutParams.setMargins(0, 10, 0, 0);
        View holder2 = findViewById(R.id.holder_otherButtons); // other buttons
        holder2.setLayoutParams(framelayoutParams);
        holder2.setPadding(10, 10, 0, 0);
        FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams) m_pager.getLayoutParams();
        // Pushes the pager below the toolbar. A 10 px margin plus a btnSize + 20 holder is btnSize
        // + 30, so btnSize + 40 leaves a 10 px gap (88 px for 48 px buttons).
        pagerParams.topMargin = btnSize + 40;
        m_pager.requestLayout();
        
        View penHolder = findViewById(R.id.penOptions);
        // The pen panel is three buttons wide and two rows tall. Its top margin of btnSize + 25
        // drops it just under the toolbar, and its right margin shifts it left from the screen's
        // right edge.
        framelayoutParams = new FrameLayout.LayoutParams(btnSize * 3 + 20, btnSize * 2 + 20, Gravity.TOP | Gravity.RIGHT);
        framelayoutParams.setMargins(0, btnSize + 25, btnSize * 5 + 10, 0);
        penHolder.setLayoutParams(framelayoutParams);
        penHolder.setPadding(10, 10, 10, 10);
        
        // The size row and the colour row each hold three square buttons, so each is three buttons
        // wide and one tall.
        LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(btnSize * 3, btnSize);
        findViewById(R.id.holder_size).setLayoutParams(holderParams);
        findViewById(R.id.holder_color).setLayoutParams(holderParams);
        
        findViewById(R.id.btn_black).setLayoutParams(params);
		findViewById(R.id.btn_red).setLayoutParams(params);
		findViewById(R.id.btn_blue).setLayoutParams(params);
		findViewById(R.id.btn_small).setLayoutParams(params);
		findViewById(R.id.btn_medium).setLayoutParams(params);
		findViewById(R.id.btn_large).setLayoutParams(params);
		
		
		// Initialize OpenX ad
		ad = new OpenXad(this);
        // The ad view is wrapped in a new LinearLayout before it goes into the openxad container
        // from the layout.
        ad.Start("com.syleno.apps.utility.notebook", this, 30);
        LinearLayout layout = new LinearLayout(this);
        OpenXAdView openxadview = new OpenXAdView(this, null);
        layout.addView(openxadview);
        ((ViewGroup)findViewById(R.id.openxad)).addView(layout);

    }
    
    @Override
    public void onDestroy() {
    	// Saving happens before super.onDestroy, so drawings are kept whenever the activity is
    	// torn down, including after backToLibrary calls finish.
    	m_pager.getNotebook().save(this);
    	super.onDestroy();
    }
    
    // **************************************************************************************************
  	// 	Interface Handlers 
  	// **************************************************************************************************
    
    public void hidePenOptions() {
    	// Each toolbar action calls this first, so the panel never stays open over the page;
    	// INVISIBLE keeps its layout space.
    	View penOptionsPanel = findViewById(R.id.penOptions);
    	if (penOptionsPanel.getVisibility() == View.VISIBLE)
    		penOptionsPanel.setVisibility(View.INVISIBLE);
    }
    
    /** Show or hide interface for changing pen size and color
	 * 
	 */
	public void togglePenOptions(View v) {
		View penOptionsPanel = findViewById(R.id.penOptions);
		if (penOptionsPanel.getVisibility() == View.VISIBLE) {
			penOptionsPanel.setVisibility(View.INVISIBLE);
		} else {
			// Opening the panel also leaves eraser mode, so the chosen size and colour apply to a
			// pen.
			m_pager.switchToPen();
			penOptionsPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Moves the highlight from the button for the current size to the tapped one. Tapping the size
	 * already in use returns early and changes nothing. Any id other than small or large counts as
	 * medium. Example: at SIZE_MEDIUM (4), tapping btn_large sets the size to 8, clears
	 * btn_medium's background and boxes btn_large.
	 */
	public void changePenSize(View v) {
		int prevSize = m_pager.getPenSize();
		View prevBtn = null;
		switch (prevSize) {
			case Constants.SIZE_SMALL:
				prevBtn = findViewById(R.id.btn_small);
				break;
			case Constants.SIZE_MEDIUM:
				prevBtn = findViewById(R.id.btn_medium);
				break;
			case Constants.SIZE_LARGE:
				prevBtn = findViewById(R.id.btn_large);
				break;
		}
		switch (v.getId()) {
			case R.id.btn_small:
				if (prevSize == Constants.SIZE_SMALL)
					return;
				m_pager.setPenSize(Constants.SIZE_SMALL);
				break;
			case R.id.btn_large:
				if (prevSize == Constants.SIZE_LARGE)
					return;
				m_pager.setPenSize(Constants.SIZE_LARGE);
				break;
			default:
				if (prevSize == Constants.SIZE_MEDIUM)
					return;
				m_pager.setPenSize(Constants.SIZE_MEDIUM);
				break;
		}
		prevBtn.setBackgroundResource(0);
		v.setBackgroundResource(R.drawable.img_iconbox);
	}
	
	/**
	 * Works like changePenSize, but compares pen colours; any button other than red or blue
	 * selects black.
	 */
	public void changePenColor(View v) {
		int prevColor = m_pager.getPen();
		View prevBtn = null;
		switch (prevColor) {
			case Constants.COLOR_RED:
				prevBtn = findViewById(R.id.btn_red);
				break;
			case Constants.COLOR_BLUE:
				prevBtn = findViewById(R.id.btn_blue);
				break;
			case Constants.COLOR_BLACK:
				prevBtn = findViewById(R.id.btn_black);
				break;
		}
		switch (v.getId()) {
			case R.id.btn_red:
				if (prevColor == Constants.COLOR_RED)
					return;
				m_pager.setPen(Constants.COLOR_RED);
				break;
			case R.id.btn_blue:
				if (prevColor == Constants.COLOR_BLUE)
					return;
				m_pager.setPen(Constants.COLOR_BLUE);
				break;
			default:
				if (prevColor == Constants.COLOR_BLACK)
					return;
				m_pager.setPen(Constants.COLOR_BLACK);
				break;
		}
		prevBtn.setBackgroundResource(0);
		v.setBackgroundResource(R.drawable.img_iconbox);
	}
	
	public void changeToEraser(View v) {
		m_pager.switchToEraser();
		hidePenOptions();
	}
	
	public void addPage(View v) {
		hidePenOptions();
		// The page is added only when OK is pressed; dismissing the dialog adds nothing.
		new AlertDialog.Builder(this).setMessage(R.string.msg_addPage)
			.setNeutralButton(R.string._ok, new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_pager.addPage();
				}
			}).show();
	}
	
	public void deletePage(View v) {
		hidePenOptions();
		// With only one page no dialog appears at all, so a notebook always keeps at least one
		// page.
		if (m_pager.getNotebook().getNumPages() > 1) {
			new AlertDialog.Builder(this).setMessage(R.string.msg_delPage)
				.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener () {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_pager.deleteCurrentPage();
					}
				}).setNegativeButton(R.string._no, null).show();
		}
	}
	
	public void clearPage(View v) {
		hidePenOptions();
		new AlertDialog.Builder(this).setMessage(R.string.msg_clearPage)
			.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_pager.clearPage();
				}
			}).setNegativeButton(R.string._no, null).show();
	}
	
	public void sharePage(View v) {
		hidePenOptions();
		// Kept in a local because `this` inside the listener refers to the listener, not the
		// activity.
		final Activity activity = this;
		new AlertDialog.Builder(this).setTitle(R.string.title_share).setMessage(R.string.msg_share_option)
			.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writes the current page's bitmap, labelled with the notebook name and page
					// number. A null URI skips sharing without telling the user.
					Uri uri = NotebookStorage.savePageToExternal(activity, m_pager.getCurrentBmp(), m_pager.getNotebook().getName(), m_pager.getPageNum());
					if (uri != null) {
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						// The chooser offers apps that accept a JPEG stream, titled with the same
						// share string as the dialog.
						shareIntent.setType("image/jpeg");
						startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.title_share)));
						
					}
				}
			}).setNegativeButton(R.string._no, null).show();
	}
	
	public void backToLibrary(View v) {
		// Only finishes; the notebook is saved in onDestroy, which follows.
		finish();
	}
}
