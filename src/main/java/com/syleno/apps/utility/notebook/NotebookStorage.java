/*
 * Exports a page bitmap as a JPEG to external storage and can also upload that file to Dropbox.
 * savePageInDropBox calls savePageToExternal, which checks that the card is mounted, makes the
 * notebook folder and calls savePage to write and media-scan the file. The Uri that comes back is
 * null on any failure, and that null stops the chain.
 */
package com.syleno.apps.utility.notebook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NotebookStorage {
	
	public void makeDirs(String foldername){
		makeBaseDirectory(foldername);
	}
	
	private static void makeBaseDirectory(String filePath){
		// Creates the folder and its parents only if missing; a failed mkdirs is not reported, and
		// the later FileOutputStream then throws.
		File folder = new File(filePath);
		if (!folder.exists()) {
		    if (folder.mkdirs()) {
		    	Log.d("Notebook Save File", "Succeeded creating folder path: " + filePath);
		    }
		} else
			Log.d("Notebook Save File", "Found folder path: " + filePath);
	}
	
	private static Uri savePage(Context context, Bitmap bmp, String filePath) {
		OutputStream imageOutputStream = null;
		try {
		    imageOutputStream = new FileOutputStream(filePath);
		    Uri imageFilePath=null;
		    // Quality 100; the file Uri is returned only when compress succeeds, otherwise a toast
		    // is shown and null is returned.
		    if(bmp.compress(Bitmap.CompressFormat.JPEG, 100, imageOutputStream)){
		    	File path = new File(filePath);
		        Uri imagePath = Uri.fromFile(path);
		    	
		    	// The scan request for the new file prompts the media scanner to add it, so the new
		    	// image shows up.
		    	Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imagePath);
		    	context.sendBroadcast(intent);
		    	imageFilePath = imagePath;
		    	
		    }
		    else{
		    	Toast.makeText(context, R.string.msg_save_failed, Toast.LENGTH_LONG).show();
		    }
		    imageOutputStream.close();
		    return imageFilePath;
		} 
		catch (Exception e) {
		    // Any exception, such as a missing folder, is logged and turned into null.
		    Log.e("Notebook Save File", "Exception while writing image", e);
		    return null;
		}
		finally {
		    try {
		    	if (imageOutputStream != null) imageOutputStream.close();
		    } catch (IOException e) {
		    }
		}
	}
	
	public static Uri savePageToExternal(Context context, Bitmap bitmap, String notebook, int pageNo){
		Uri imageFilePath=null;
		String externalSDcardPath;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// The path is relative and has no extension; notebook "Trip", page 3 gives "sdcard/My
			// Notebook/Trip/Page3".
			externalSDcardPath = "sdcard/My Notebook/"+notebook;
			makeBaseDirectory(externalSDcardPath);
			externalSDcardPath+="/"+"Page"+pageNo;
			imageFilePath = savePage(context, bitmap, externalSDcardPath);
		}else{
			Toast.makeText(context, R.string.msg_sdcard_error, Toast.LENGTH_SHORT).show();
		}
		
		return imageFilePath;
	}
	
	/**
	* This method saves a bitmap, if the sdcard is mounted, to a folder
	* called sdcard/My Notebook/notebookName/Page# and uploads it to Dropbox
	* @param notebook
	* @return true if the page was uploaded to Dropbox
	*/
	public static boolean savePageInDropBox(DropboxAPI<AndroidAuthSession> dbApi, Context context, Bitmap bitmap, String notebook, int pageNo) {
	    Uri imageFilePath = savePageToExternal(context, bitmap, notebook, pageNo);
	    if(imageFilePath==null){
	    	return false;
	    }
	    File dropBoxFile = new File(imageFilePath.getPath());
	    FileInputStream fis;
		try {
			fis = new FileInputStream(dropBoxFile);
		} catch (FileNotFoundException e) {
			Toast.makeText(context, R.string.msg_dropbox_error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return false;
		}
		
		// The Dropbox target for "Trip" page 3 is "/Trip/Page3.jpg".
		String path = "/"+notebook+"/"+"Page"+pageNo+".jpg";
		String rev=null;
		try {
			// Looks up the revision of any existing file and passes it to putFile as the parent
			// revision; if the lookup throws, rev stays null.
			DropboxAPI.Entry existingEntry = dbApi.metadata(path, 1, null, false, null);
			rev=existingEntry.rev;
		} catch (DropboxException e1) {
		}
		try {
			// Uses the local file length as the upload size; true is returned only when putFile
			// succeeds.
			dbApi.putFile(path, fis, dropBoxFile.length(), rev, null);
			return true;
		} catch (DropboxException e) {
			Toast.makeText(context, R.string.msg_dropbox_error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return false;
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
	}
	
}
