/*
 * Holds the app's shared settings as static fields: colour and pen-size codes, database column
 * names, store item labels, and several parallel arrays of drawable resource IDs for notebook
 * covers and paper. The cover arrays each have nine entries in the same order, so one cover number
 * picks the matching entry from each of them. COVER_IS_UNLOCKED and MAX_NOTEBOOKS are not final,
 * so code elsewhere can change them while the app runs.
 */
package com.syleno.apps.utility.notebook;

public class Constants {
	
	// TAPJOY
	public static final String TAPJOY_ID = "YOUR_TAPJOY_APP_ID";
	public static final String TAPJOY_KEY = "YOUR_TAPJOY_SECRET_KEY";
	
	// FLURRY
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	
	// Colors
	public static final int COLOR_BLACK = 0xFF000000;
	public static final int COLOR_BLUE = 0xFF0000FF;
	public static final int COLOR_RED = 0xFFFF0000;
	public static final int COLOR_WHITE = 0xFFFFFFFF;
	public static final int SIZE_ERASER = -1;
	public static final int SIZE_SMALL = 2;
	public static final int SIZE_MEDIUM = 4;
	public static final int SIZE_LARGE = 8;
	
	// Database Fields
	public static final String FIELD_ID = "FILE_ID";
	public static final String FIELD_NAME = "NAME";
	public static final String FIELD_COVER = "COVER_ID";
	public static final String FIELD_PAGE = "PAGE_ID";
	
	// Store status
	public static final String TAPJOY_NOTEBOOKS = "Additional Notebooks";
	public static final String TAPJOY_COVER_1 = "Cover Pack 1";
	public static final String TAPJOY_COVER_2 = "Cover Pack 2";
	public static final int UNLOCK_NOTEBOOKS = 5;
	
	// Resources
	public static int[] COVER_RES_IDS = 
		{ R.drawable.bg_cover_red, R.drawable.bg_cover_green,
		R.drawable.bg_cover_blue, R.drawable.bg_cover_brown,
		R.drawable.bg_cover_violet, R.drawable.bg_cover_skyblue,
		R.drawable.bg_cover_floral, R.drawable.bg_cover_star,
		R.drawable.bg_cover_heart };
	public static int[] INSIDECOVER_RES_IDS = 
		{ R.drawable.bg_red, R.drawable.bg_green, R.drawable.bg_blue, R.drawable.bg_brown, R.drawable.bg_violet,
		R.drawable.bg_skyblue, R.drawable.bg_floral, R.drawable.bg_star, R.drawable.bg_heart };
	public static int[] COVER_NEW_RES_IDS = 
		{ R.drawable.ic_swatch_red, R.drawable.ic_swatch_green, R.drawable.ic_swatch_blue, R.drawable.ic_swatch_brown, 
		R.drawable.ic_swatch_violet, R.drawable.ic_swatch_bluegreen, R.drawable.ic_swatch_floral, R.drawable.ic_swatch_star, 
		R.drawable.ic_swatch_heart };
	/**
	 * Three paper styles, so a page number stored in FIELD_PAGE must be 0, 1 or 2 to index this
	 * array.
	 */
	public static int[] PAGE_RES_IDS = 
		{ R.drawable.img_texturedpaper, R.drawable.img_regularpaper, R.drawable.img_gridpaper };

	/**
	 * One flag per cover, in the same order as the cover arrays: the first three start unlocked.
	 * COVER_PACK_1 and COVER_PACK_2 hold values 3 to 8, which fall inside these nine slots.
	 */
	public static boolean[] COVER_IS_UNLOCKED = { true, true, true, false, false, false, false, false, false };
	public static final int[] COVER_PACK_1 = { 3, 4, 5 };
	public static final int[] COVER_PACK_2 = { 6, 7, 8 };
	
	// Max # of notebooks
	public static int MAX_NOTEBOOKS = 2;

}
