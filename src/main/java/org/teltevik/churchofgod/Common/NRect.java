/*
 * A mutable integer rectangle whose edges use -1 to mean "not set", with one lazily created
 * instance shared through getInstance and a spare int tag. setRect fills it from a position and a
 * size, doneSetupData reports whether all four edges are set, and contains hit-tests a point.
 */
package org.teltevik.churchofgod.Common;

import android.util.Log;

public class NRect {
	// field
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	private int tag;

	// static instance
	private static NRect staticInstance;

	// method
	public NRect() {
		clear();
	}

	public static NRect getInstance() {
		if (staticInstance == null) {
			synchronized (NRect.class) {
				if (staticInstance == null) {
					staticInstance = new NRect();
					Log.d("NRect", "generate new instance");
				}
			}
		}
		return staticInstance;
	}

	/**
	 * right and bottom are exclusive ends, so setRect(10, 20, 30, 40) gives right 40 and bottom
	 * 60.
	 */
	public void setRect(int xPoint, int yPoint, int width, int height) {
		left = xPoint;
		top = yPoint;
		right = xPoint + width; 
		bottom = yPoint + height; 
	}

	/**
	 * The tag is not checked, so a tagged rectangle can still read as not set.
	 */
	public boolean doneSetupData(){
		if(( left != -1 ) && ( top != -1 ) && ( right != -1 ) && ( bottom != -1 ))
			return true;
		else
			return false;
	}
	
	public void clear() {
		left = -1;
		top = -1;
		right = -1;
		bottom = -1;
		tag = -1;
	}

	/**
	 * Half-open test: with left 10 and right 40, x 40 is outside; a cleared rectangle (all edges
	 * -1) fails the first two checks and contains nothing.
	 */
	public boolean contains(int xPoint, int yPoint) {
		if ((left < right) && (top < bottom) && (xPoint >= left) && (xPoint < right)
				&& (yPoint >= top) && (yPoint < bottom))
		{
			return true;
		}
		else
			return false;
	}

	public int getTag( )
	{
		return tag;
	}
	
	public void setTag( int tag )
	{
		this.tag = tag;
	}
}
