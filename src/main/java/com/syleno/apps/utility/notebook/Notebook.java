/*
 * Holds a notebook as an ordered list of drawn pages and turns it into a compact binary file in
 * app-private storage and back, or into a bitmap of one page. save writes the page count, then for
 * each page its path count, the per-path colors, sizes and point counts, and the flat point array,
 * with every int written big-endian through intToByteArray. loadFromFile reads the same layout
 * with byteArrayToInt and replays each path into a fresh page through NotebookPage's newPath,
 * addPointToPath and closePath. m_numPages is kept in step with m_pages by each constructor and by
 * addPage and deletePage, and save relies on it to know how many pages to write.
 */
package com.syleno.apps.utility.notebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class Notebook {
	private int m_id;
	private String m_name;
	private int m_coverRes;
	private int m_pageRes;
	/**
	 * Page count that save writes and loops over; it has to match m_pages.size(), and the
	 * from-file constructor leaves it at 0 so loading can add pages one at a time.
	 */
	private int m_numPages;
	private ArrayList<NotebookPage> m_pages;
	
	/* HELPER FUNCTIONS */
	
	public static final byte [] intToByteArray(int value) {
		// Splits the value into four bytes, most significant first; 258 gives {0, 0, 1, 2}.
		byte [] result = new byte[4];
		result[0] = (byte) (value >>> 24);
		result[1] = (byte) (value >>> 16);
		result[2] = (byte) (value >>> 8);
		result[3] = (byte) (value);
		return result;
	}

	public static final int byteArrayToInt(byte [] b) {
		// b[0] is left unmasked so its sign fills the top byte, which lets negative values come
		// back intact: {0xFF, 0xFF, 0xFF, 0xFE} gives -2. The other bytes are masked to stop sign
		// extension, and the array must hold at least four bytes.
		return (b[0] << 24)
				+ ((b[1] & 0xFF) << 16)
				+ ((b[2] & 0xFF) << 8)
				+ (b[3] & 0xFF);
	}
	
	/* NOTEBOOK LOAD - DIRECT FROM FILE */
	
	public static final Notebook loadFromFile(Context context, int p_id, String p_name, int p_coverRes, int p_pageRes) {
		// One file per notebook id, so id 7 reads "notebook7.nbk", the same name save writes.
		String FILENAME = "notebook"+p_id+".nbk";
		Notebook result = null;
		int length, idx, idx4, idx2;
		float px, py;
		int numPaths, pathLength, pathColor, numPoints, pathSize;
		BufferedInputStream inStream = null;
		
		try {
			inStream = new BufferedInputStream(context.openFileInput(FILENAME));
			byte[] intBuffer = new byte[4];
			byte[] bytePageColors, bytePageSizes, bytePageLengths, bytePagePoints;
			int i, j;
			NotebookPage page;
			
			// Passing true leaves the page list empty, so the loop below creates exactly length
			// pages.
			result = new Notebook(p_id, p_name, p_coverRes, p_pageRes, true);
			
			inStream.read(intBuffer, 0, 4);
			length = Notebook.byteArrayToInt(intBuffer);
			
			for(i = 0; i < length; i++) {
				page = result.addPage();
				
				inStream.read(intBuffer, 0, 4);
				// numPaths holds the byte length of each per-path table here, four bytes per path,
				// so 3 paths give 12 bytes. It is reset to 0 below and reused as the index of the
				// path being rebuilt.
				numPaths = 4*Notebook.byteArrayToInt(intBuffer);
				bytePageColors = new byte[numPaths];
				bytePageSizes = new byte[numPaths];
				bytePageLengths = new byte[numPaths];
				inStream.read(bytePageColors, 0, numPaths);
				inStream.read(bytePageSizes, 0, numPaths);
				inStream.read(bytePageLengths, 0, numPaths);
				
				inStream.read(intBuffer, 0, 4);
				// numPoints counts floats, not points, because save writes the flat x/y array
				// length; each float takes four bytes.
				numPoints = Notebook.byteArrayToInt(intBuffer);
				bytePagePoints = new byte[numPoints*4];
				inStream.read(bytePagePoints, 0, numPoints*4);
				
				// points are stored as x/y float pairs; the first point of each path
				// picks up that path's color, size and length
				pathColor = Color.BLACK;
				pathLength = 99;
				pathSize = 4;
				numPaths = idx = 0;
				// j steps over the floats two at a time, idx2 = j*4 is the byte offset of x, and y
				// starts four bytes later.
				for(j = 0; j < numPoints; j+=2) {
					idx2 = j*4;
					intBuffer[0] = bytePagePoints[idx2];
					intBuffer[1] = bytePagePoints[idx2+1];
					intBuffer[2] = bytePagePoints[idx2+2];
					intBuffer[3] = bytePagePoints[idx2+3];
					px = Float.intBitsToFloat(Notebook.byteArrayToInt(intBuffer));
					
					idx2 += 4;
					intBuffer[0] = bytePagePoints[idx2];
					intBuffer[1] = bytePagePoints[idx2+1];
					intBuffer[2] = bytePagePoints[idx2+2];
					intBuffer[3] = bytePagePoints[idx2+3];
					py = Float.intBitsToFloat(Notebook.byteArrayToInt(intBuffer));
					
					// idx counts the points already used by the current path. At 0 a new path
					// starts, and its color, size and length are read from slot numPaths*4 of each
					// table.
					if(idx == 0) {
						idx4 = numPaths*4;
						intBuffer[0] = bytePageColors[idx4];
						intBuffer[1] = bytePageColors[idx4+1];
						intBuffer[2] = bytePageColors[idx4+2];
						intBuffer[3] = bytePageColors[idx4+3];
						pathColor = Notebook.byteArrayToInt(intBuffer);
						
						intBuffer[0] = bytePageSizes[idx4];
						intBuffer[1] = bytePageSizes[idx4+1];
						intBuffer[2] = bytePageSizes[idx4+2];
						intBuffer[3] = bytePageSizes[idx4+3];
						pathSize = Notebook.byteArrayToInt(intBuffer);
						
						intBuffer[0] = bytePageLengths[idx4];
						intBuffer[1] = bytePageLengths[idx4+1];
						intBuffer[2] = bytePageLengths[idx4+2];
						intBuffer[3] = bytePageLengths[idx4+3];
						pathLength = Notebook.byteArrayToInt(intBuffer);
						
						page.newPath(px, py, pathSize, pathColor);
						idx++;
					} else if(idx < pathLength-1) {
						page.addPointToPath(px, py, pathSize, pathColor);
						idx++;
					} else {
						page.closePath(px, py);
						idx = 0;
						numPaths++;
					}
				}
			}
			
			inStream.close();
		} catch(FileNotFoundException e) {
			// A missing file means no notebook was saved, so null comes back with no message and
			// the caller has to handle it.
			result = null;
		} catch(IOException e) {
			// Any other read error shows a toast and also returns null.
			Toast.makeText(context, R.string.app_name, Toast.LENGTH_LONG).show();
			result = null;
		} finally {
			try {
				// Closes the stream again here in case an exception skipped the close above.
				if(inStream != null) inStream.close();
			} catch(IOException e) {
			}
		}
		
		return result;
	}
	
	/* NOTEBOOK CONSTRUCTORS */
	
	public Notebook() {
		m_pages = new ArrayList<NotebookPage>();
		m_pages.add(new NotebookPage());
		m_numPages = 1;
	}
	
	public Notebook(int p_id, String p_name, int p_coverRes, int p_pageRes) {
		m_id = p_id;
		m_name = p_name;
		m_coverRes = p_coverRes;
		m_pageRes = p_pageRes;
		
		m_pages = new ArrayList<NotebookPage>();
		m_pages.add(new NotebookPage());
		m_numPages = 1;
	}
	
	public Notebook(int p_id, String p_name, int p_coverRes, int p_pageRes, boolean p_isFromFile) {
		m_id = p_id;
		m_name = p_name;
		m_coverRes = p_coverRes;
		m_pageRes = p_pageRes;
		
		m_pages = new ArrayList<NotebookPage>();
		if(!p_isFromFile) {
			m_pages.add(new NotebookPage());
			m_numPages = 1;
		}
	}
	
	/* NOTEBOOK INFO FUNCTIONS */
	
	public void setName(String p_newName) {
		m_name = p_newName;
	}
	
	public String getName() {
		return m_name;	
	}
	
	public void setCoverLook(int p_coverRes) {
		m_coverRes = p_coverRes;
	}
	
	public int getCoverLook() {
		return m_coverRes;
	}
	
	public void setPageLook(int p_pageRes) {
		m_pageRes = p_pageRes;
	}
	
	public int getPageLook() {
		return m_pageRes;
	}
	
	/* NOTEBOOK PAGE BITMAP FUNCTIONS */
	
	public Bitmap getPageAsBmp(int idx, int width, int height, Bitmap imgBg, float scale) {
		// Renders page idx into a new RGB_565 bitmap of the given size.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		Paint pen = new Paint();
		// Stroke widths are scaled and rounded by adding 0.5f; a stored size of 4 at scale 1.5
		// gives 6.5.
		pen.setStrokeWidth((4*scale)+0.5f);
		pen.setStrokeCap(Paint.Cap.ROUND);
		pen.setStrokeJoin(Paint.Join.ROUND);
		pen.setStyle(Paint.Style.STROKE);
		Paint penEraser = new Paint(pen);
		penEraser.setStrokeWidth((25*scale)+0.5f);
		penEraser.setColor(Color.WHITE);
		
		int numPaths, i, pathColor;
		float pathSize;
		Path path;
		// drawPaint fills the whole bitmap with the eraser's white, so strokes land on a white
		// background.
		canvas.drawPaint(penEraser);
		NotebookPage page = m_pages.get(idx);
		numPaths = page.getNumPaths();
		
		for(i = 0; i < numPaths; i++) {
			path = page.getDrawPath(i);
			pathColor = page.getPathColor(i);
			pathSize = (page.getPathSize(i)*scale)+0.5f;
			
			// White paths count as eraser strokes and use the wide eraser pen, ignoring their
			// stored size; every other color uses its own color and scaled size.
			switch(pathColor) {
				case Color.WHITE:
					canvas.drawPath(path, penEraser);
					break;
				default:
					pen.setColor(pathColor);
					pen.setStrokeWidth(pathSize);
					canvas.drawPath(path, pen);
					break;
			}
		}
			
		return bmp;
	}
	
	/* NOTEBOOK SAVE TO FILE */
	
	public void save(Context context) {
		String FILENAME = "notebook"+m_id+".nbk";
		BufferedOutputStream outStream = null;
		try {
			// MODE_PRIVATE replaces any earlier file of this name rather than appending to it.
			outStream = new BufferedOutputStream(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
			byte[] num;
			int i, j;
			NotebookPage page;
			
			outStream.write(Notebook.intToByteArray(m_numPages));
			
			for(i = 0; i < m_numPages; i++) {
				page = m_pages.get(i);
				
				int [] pageColors = page.getColors();
				int [] pageSizes = page.getSizes();
				int [] pageLengths = page.getPathLengths();
				// All three arrays come from the same path list, so they share this length.
				int numPaths = pageColors.length;
				
				byte[] bytePageColors = new byte[numPaths*4];
				byte[] bytePageSizes = new byte[numPaths*4];
				byte[] bytePageLengths = new byte[numPaths*4];
				
				for(j = 0; j < numPaths; j++) {
					int idx = j*4;
					num = Notebook.intToByteArray(pageColors[j]);
					bytePageColors[idx] = num[0];
					bytePageColors[idx+1] = num[1];
					bytePageColors[idx+2] = num[2];
					bytePageColors[idx+3] = num[3];
					
					num = Notebook.intToByteArray(pageSizes[j]);
					bytePageSizes[idx] = num[0];
					bytePageSizes[idx+1] = num[1];
					bytePageSizes[idx+2] = num[2];
					bytePageSizes[idx+3] = num[3];
					
					num = Notebook.intToByteArray(pageLengths[j]);
					bytePageLengths[idx] = num[0];
					bytePageLengths[idx+1] = num[1];
					bytePageLengths[idx+2] = num[2];
					bytePageLengths[idx+3] = num[3];
				}
				
				outStream.write(Notebook.intToByteArray(numPaths));
				
				outStream.write(bytePageColors);
				outStream.write(bytePageSizes);
				outStream.write(bytePageLengths);
				
				// Points are the flat x/y floats of all paths in drawing order, stored as raw bits
				// through floatToIntBits so they load back unchanged.
				float[] pagePoints = page.getPoints();
				int numPoints = pagePoints.length;
				byte[] bytePagePoints = new byte[numPoints*4];
				int byteIdx;
				
				for(j = 0; j < numPoints; j++) {
					num = Notebook.intToByteArray(Float.floatToIntBits(pagePoints[j]));
					byteIdx = j*4;
					bytePagePoints[byteIdx] = num[0];
					bytePagePoints[byteIdx+1] = num[1];
					bytePagePoints[byteIdx+2] = num[2];
					bytePagePoints[byteIdx+3] = num[3];
				}
				
				// The count written is the float count, twice the number of points, which is what
				// loadFromFile expects.
				outStream.write(Notebook.intToByteArray(numPoints));
				outStream.write(bytePagePoints);
			}
			
			outStream.close();
		} catch(FileNotFoundException e) {
			// Errors are only reported by a toast; after an IOException mid-write the file can be
			// left partly written.
			Toast.makeText(context, R.string.app_name, Toast.LENGTH_LONG).show();
		} catch(IOException e) {
			Toast.makeText(context, R.string.app_name, Toast.LENGTH_LONG).show();
		} finally {
			try {
				if(outStream != null) outStream.close();
			} catch(IOException e) {
			}
		}
	}
	
	/* NOTEBOOK PAGE CONTENT FUNCTIONS */
	
	public void deletePage(int idx) {
		// If idx is out of range, remove throws before the count changes, so the count stays in
		// step with the list.
		m_pages.remove(idx);
		m_numPages--;
	}
	
	public NotebookPage addPage() {
		// Appends an empty page and returns it so the caller, such as loadFromFile, can fill it.
		NotebookPage page = new NotebookPage();
		m_pages.add(page);
		m_numPages++;
		return page;
	}
	
	public void clearPage(int idx) {
		m_pages.get(idx).clearAll();
	}

	public NotebookPage getPage(int idx) {
		return m_pages.get(idx);
	}
	
	public int getNumPages() {
		return m_numPages;
	}
	
}
