/*
 * Stores one page's strokes in two forms. Each DrawPath holds a smoothed Path for drawing plus its
 * pen size, color and point count, while m_points keeps the raw points of every path in order for
 * saving. For each stroke, newPath, addPointToPath and closePath are called in that order. They
 * share m_currentPath, m_currentNumPoints and the last point, and the length they record is what
 * Notebook.loadFromFile uses to split m_points back into paths.
 */
package com.syleno.apps.utility.notebook;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class NotebookPage {
	public class DrawPath {
		public Path path;
		public int size;
		public int color;
		/**
		 * Number of this path's points in m_points.
		 */
		public int length;
		
		public DrawPath(Path p_path, int p_size, int p_color) {
			path = p_path;
			size = p_size;
			color = p_color;
			length = 0;
		}
	}

	private ArrayList<DrawPath> m_paths;
	private ArrayList<PointF> m_points;
	private int m_currentNumPoints;
	private float m_lastX;
	private float m_lastY;
	private int m_currentPath;
	
	public NotebookPage() {
		m_paths = new ArrayList<DrawPath>();
		m_points = new ArrayList<PointF>();
	}
	
	public int getNumPaths() {
		return m_paths.size();
	}
	
	public Path getDrawPath(int p_idx) {
		return m_paths.get(p_idx).path;
	}
	
	public int getPathSize(int p_idx) {
		return m_paths.get(p_idx).size;
	}
	
	public int getPathColor(int p_idx) {
		return m_paths.get(p_idx).color;
	}
	
	public float[] getPoints() {
		int size = m_points.size();
		// Flattens the points into x,y pairs, so 3 points give 6 floats.
		float[] result = new float[size*2];
		PointF point;
		
		for(int i = 0; i < size; i++) {
			point = m_points.get(i);
			result[i*2] = point.x;
			result[(i*2)+1] = point.y;
		}
		
		return result;
	}
	
	public int[] getColors() {
		int size = m_paths.size();
		int[] result = new int[size];
		DrawPath drawPath;
		
		for(int i = 0; i < size; i++) {
			drawPath = m_paths.get(i);
			result[i] = drawPath.color;
		}
		
		return result;
	}
	
	public int[] getSizes() {
		int size = m_paths.size();
		int[] result = new int[size];
		DrawPath drawPath;
		
		for(int i = 0; i < size; i++) {
			drawPath = m_paths.get(i);
			result[i] = drawPath.size;
		}
		
		return result;
	}
	
	public int[] getPathLengths() {
		int size = m_paths.size();
		int[] result = new int[size];
		DrawPath drawPath;
		
		for(int i = 0; i < size; i++) {
			drawPath = m_paths.get(i);
			result[i] = drawPath.length;
		}
		
		return result;
	}
	
	public void clearAll() {
		m_paths.clear();
		m_points.clear();
		m_currentPath = 0;
	}
	
	public void newPath(float p_x, float p_y, int p_color) {
		// SIZE_ERASER (-1) marks a path with no stored pen size.
		newPath(p_x, p_y, Constants.SIZE_ERASER, p_color);
	}
	
	public void newPath(float p_x, float p_y, int p_size, int p_color) {
		m_currentPath = m_paths.size();
		Path newPath = new Path();
		newPath.moveTo(p_x, p_y);
		// The lineTo back to the same point gives a zero-length segment, so a single tap still has
		// something to stroke.
		newPath.lineTo(p_x, p_y);
		
		DrawPath drawPath = new DrawPath(newPath, p_size, p_color);
		
		m_points.add(new PointF(p_x, p_y));
		m_currentNumPoints = 1;
		drawPath.length = m_currentNumPoints;
		
		m_lastX = p_x;
		m_lastY = p_y;
		
		m_paths.add(drawPath);
	}
	
	public void addPointToPath(float p_x, float p_y, int p_size, int p_color) {
		if(m_paths.isEmpty()) {
			newPath(p_x, p_y, p_size, p_color);
		} else {
			// If the index has run past the end, it is clamped to the last path.
			m_currentPath = (m_currentPath >= m_paths.size()) ? m_paths.size()-1 : m_currentPath;
			DrawPath drawPath = m_paths.get(m_currentPath);
			Path oldPath = drawPath.path;
			
			// Smooths the stroke: the previous point is the control point and the midpoint is the
			// end. From (0,0), a new point (10,4) curves to (5,2).
			oldPath.quadTo(m_lastX, m_lastY, (m_lastX + p_x)*0.5f, (m_lastY + p_y)*0.5f);
			m_points.add(new PointF(p_x, p_y));
			m_currentNumPoints++;
			drawPath.length = m_currentNumPoints;
			
			m_lastX = p_x;
			m_lastY = p_y;
		}
	}
	
	public void closePath(float p_x, float p_y) {
		if(!m_paths.isEmpty()) {
			DrawPath drawPath = m_paths.get(m_currentPath);
			Path oldPath = drawPath.path;
			
			// setLastPoint moves the path's final point onto the closing point instead of adding a
			// curve. The length then counts this point too, and the counter resets for the next
			// stroke.
			oldPath.setLastPoint(p_x, p_y);
			m_points.add(new PointF(p_x, p_y));
			drawPath.length = m_currentNumPoints + 1;
			
			m_currentNumPoints = 0;
			m_lastX = p_x;
			m_lastY = p_y;
		}
	}
	
}
