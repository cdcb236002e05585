/*
 * An event passed to combo box item-click listeners, carrying the clicked position and item text;
 * the one-argument constructor leaves them at 0 and empty.
 */
package com.midadex.library;

import java.util.EventObject;

class LJComboBoxItemClickedEvent extends EventObject
{
	int iIndexClicked = 0;
	String stringClicked = "";

	public LJComboBoxItemClickedEvent (Object source)
	{
		super (source);
	}

	public LJComboBoxItemClickedEvent (Object source, int iClicked, String stringClicked)
	{
		super (source);
		iIndexClicked = iClicked;
		this.stringClicked = stringClicked;
	}

	public String getStringClicked()
	{
		return stringClicked;
	}

    public int getIndexClicked()
    {
        return iIndexClicked;
    }
}
