/*
 * A header click sorts the adapter by the stored column in the current direction and then flips
 * the direction. With the two-argument constructor, the first click sorts ascending, the next
 * descending, and so on.
 */
package com.midadex.library;

import android.view.View;

public class LJHeaderOnClickListener implements View.OnClickListener {

 
	public LJHeaderOnClickListener( LJListAdapter adapter, int iColumn ) {

		this.adapter = adapter;
		this.column = iColumn;
		this.ascending = true;
	}
	
	public LJHeaderOnClickListener( LJListAdapter adapter, int iColumn, boolean ascending ) {

		this.adapter = adapter;
		this.column = iColumn;
		this.ascending = ascending;
	}
	
	@Override
	public void onClick(View v) {
		
		adapter.sortColumn(column, ascending);
		
		ascending = !ascending;
	}
	
	LJListAdapter	adapter;
	int				column;
	boolean			ascending;
	
}
