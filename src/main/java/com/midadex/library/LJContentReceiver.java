/*
 * Takes the URIs shared into the activity's launch intent, filtered by the given MIME types, and
 * returns how many were accepted.
 */
package com.midadex.library;

import android.app.Activity;

class LJContentReceiver extends LJContentReceiverBase
{
	public int ContentReceive(Activity act, String mimeTypes)
	{
		Init(act, mimeTypes);
		Receive(act.getIntent());
		return GetCount();
	}
}
