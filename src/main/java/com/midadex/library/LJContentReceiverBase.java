/*
 * Holds content URIs received from share or pick intents and turns each into a readable local file
 * path. Init must run first: it stores the content resolver, the app's external Downloads files
 * directory and the MIME prefixes split from a string. Receive fills the list from ACTION_SEND or
 * ACTION_SEND_MULTIPLE when the intent's type passes the filter. GetResolved maps one entry to a
 * path: a file URI's own path when its extension's MIME type passes, or, for a content URI, a copy
 * of its data under the Downloads directory named after its display name.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

class LJContentReceiverBase
{
	protected ContentResolver contentResolver = null;
	private File fileDirectory;
	protected ArrayList<Uri> uris = null;
	protected String[] mimeTypesArr = null;

	public int GetCount()
	{
		return uris != null ? uris.size() : 0;
	}

	public String GetResolved(int i)
	{
		// The list must be filled and i must be in range; null comes back when the URI cannot be
		// resolved or copied.
		return ResolveContentUri(uris.get(i));
	}

	public Uri GetRawUri(int i)
	{
		return uris.get(i);
	}

	protected void Receive(Intent intent)
	{
		// The list is cleared first, so an intent that matches neither action leaves a count of 0.
		uris = null;
		if(intent == null)
			return;
		// A relaunch from the recent-apps list carries the old intent again, so it yields no URIs
		// here.
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
			return; /*re launch from history*/
		String intentActionStr = intent.getAction();
		String intentTypeStr = intent.getType();

		if(intentActionStr == null || intentTypeStr == null)
			return;

		if(Intent.ACTION_SEND.equals(intentActionStr) && IsValidMimeType(intentTypeStr))
		{
			uris = new ArrayList<Uri>(1);
			uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(intentActionStr) && IsValidMimeType(intentTypeStr))
		{
			// This can be null when the extra is missing; null entries are removed just below.
			uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		}
		if(uris != null)
			uris.removeAll(Collections.singleton(null));
	}

	protected void Init(Activity act, String mimeTypes)
	{
		contentResolver = act.getContentResolver();
		fileDirectory = act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// The string is split on '|' or a space. For example, "image/|video/" gives two prefixes,
		// while "" gives one empty entry that accepts any type.
		mimeTypesArr = mimeTypes.split("(\\|)|( )");
	}

	private String ResolveContentUri(Uri uri)
	{
		final String sSchemeStr = uri.getScheme();
		if (sSchemeStr == null)
			return null;
		String filePath;
		if("file".equals(sSchemeStr))
		{
			filePath = uri.getPath();
			if(filePath == null || filePath.isEmpty())
				return null;
			// A file URI is checked only by the MIME type of its extension.
			return IsValidMimeType(GetMimeType(filePath)) ? filePath : null;
		}
		else if("content".equals(sSchemeStr))
		{
			// A content type that cannot be read is null, and that fails the filter.
			if(!IsValidMimeType(contentResolver.getType(uri)))
				return null;
			String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME};
			Cursor filepathCursor = contentResolver.query(uri, columns, null, null, null);
			if(filepathCursor == null)
				return null;
			int columnIndex = filepathCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
			// An item that no longer exists gives an empty cursor.
			if(columnIndex < 0 || !filepathCursor.moveToFirst())
			{
				filepathCursor.close();
				return null;
			}
			String name = filepathCursor.getString(columnIndex);
			filepathCursor.close();
			// keep only the last path segment so the copy stays inside fileDirectory
			File workFile = new File(fileDirectory, new File(name).getName());
			// Set only once the whole stream is copied, so a failed copy or an older file of the
			// same name is never returned.
			boolean bCopied = false;
			{
				InputStream input = null;
				OutputStream output = null;
				try
				{
					input = contentResolver.openInputStream(uri);
					// An existing file of the same name is overwritten.
					output = new FileOutputStream(workFile);
					byte[] buffer = new byte[2048];
					int read;
					while ((read = input.read(buffer)) > 0)
						output.write(buffer, 0, read);
					bCopied = true;
				} catch (Exception e) { } finally
				{
					try {
						if(output != null)
							output.close();
						if (input != null)
							input.close();
					}
					catch (Exception e) { }
				}
			}
			// A copy of zero bytes is treated as a failure.
			if(bCopied && workFile.exists() && workFile.length() > 0)
				return workFile.getAbsolutePath();
		}
		return null;
	}

	private boolean IsValidMimeType(String mimeTypeStr)
	{
		return IsValidMimeTypeImpl(mimeTypeStr);
	}

	private boolean IsValidMimeTypeImpl(String mimeTypeStr)
	{
		if(mimeTypeStr == null)
			return false;
		if(mimeTypesArr.length == 1 && mimeTypesArr[0].isEmpty())
			return true;
		for(String mimeType : mimeTypesArr)
			if(mimeTypeStr.startsWith(mimeType))
				return true;
		return false;
	}

	private static final String GetExtension(String filenamePath)
	{
		final int dotPos = filenamePath.lastIndexOf('.');
		// For example, "a/photo.jpg" gives "jpg", and a name with no dot gives null, which
		// GetMimeType turns into null.
		return dotPos >= 0 ? filenamePath.substring(dotPos + 1) : null;
	}

	private static String GetMimeType(String filenamePath)
	{
		String sExt = GetExtension(filenamePath);
		return sExt != null && !sExt.isEmpty() ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(sExt) : null;
	}
}
