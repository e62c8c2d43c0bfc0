/*
 * Keeps the context and image ID it is given when built; its onClick method does nothing.
 */
package org.teltevik.churchofgod;

import android.content.Context;
import android.view.View;

public class BookClickListener
{
	Context context;
	int imageID;
	public BookClickListener(Context context, int imageID)
	{
		this.context = context;
		this.imageID = imageID;
	}
	
	public void onClick(View v)
	{
	}
}
