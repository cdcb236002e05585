/*
 * Opens a system chooser for ACTION_GET_CONTENT with the given MIME type, allowing more than one
 * pick, and later stores the returned URIs in the inherited list so the base class getters can
 * read them.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

class LJContentGetter extends LJContentReceiverBase
{
	public static boolean ContentRequest(Activity act, String prompt, String mimeTypes, int requestCode)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(mimeTypes);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			// An empty prompt passes a null title, so the chooser shows its default one.
			act.startActivityForResult(Intent.createChooser(intent, prompt.isEmpty() ? null : prompt), requestCode);
			return true;
		} 
		catch (Exception e) 
		{
			// Any failure to launch, such as no app handling the intent, is reported as false.
			return false;
		}
	}

	/**
	 * Only the URI list is set here; GetResolved also needs the resolver and the MIME filter that
	 * Init sets.
	 */
	public int SetResultData(Intent resultData)
	{
		// A multiple choice comes as clip data, a single one as the getData URI; returns the count,
		// or 0 when there is none.
		if(resultData != null && resultData.getClipData() != null)
		{
			ClipData clipData = resultData.getClipData();
			uris = new ArrayList<Uri>(clipData.getItemCount());
			for(int i = 0; i < clipData.getItemCount(); i++)
				uris.add(clipData.getItemAt(i).getUri());

			return GetCount();
		}
		else if(resultData != null && resultData.getData() != null)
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
