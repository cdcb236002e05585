package com.midadex.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

class LJContentGetter extends LJContentReceiverBase
{
	/**
	 * An empty prompt gives the chooser no title. Returns false if the activity cannot be started.
	 */
	public static boolean ContentRequest(Activity act, String prompt, String mimeTypes, int requestCode)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(mimeTypes);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			act.startActivityForResult(Intent.createChooser(intent, prompt.isEmpty() ? null : prompt), requestCode);
			return true;
		} 
		catch (Exception e) 
		{
			return false;
		}
	}

	public int SetResultData(Intent resultData)
	{
		// Only the single getData URI is kept; returns 1, or 0 when there is none.
		if(resultData != null && resultData.getData() != null)
		{
			uris = new ArrayList<Uri>(1);
			uris.add(resultData.getData());

			return GetCount();
		}
		else
		{
			return 0;
		}
	}
}
