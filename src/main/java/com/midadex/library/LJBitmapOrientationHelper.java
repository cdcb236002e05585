/*
 * Reads an image file's EXIF orientation tag and rotates or mirrors a bitmap to match, by building
 * a Matrix and passing it to Bitmap.createBitmap. GetOrientation returns ORIENTATION_UNDEFINED for
 * a missing tag or a read error, and ApplyOrientation treats that like NORMAL and hands back the
 * input bitmap unchanged.
 */
package com.midadex.library;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

final class LJBitmapOrientationHelper
{
	static int GetOrientation(String filename)
	{
		try{
			ExifInterface exif = new ExifInterface(filename);
			return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		}catch(IOException ioe){
			Log.d("NCH", "LJBitmapOrientationHelper.GetOrientation IOException occurred:", ioe);
			return ExifInterface.ORIENTATION_UNDEFINED;
		}
	}

	/**
	 * When a transform is applied, the input bitmap is recycled and must not be used afterwards.
	 * On OutOfMemoryError the result is null and the input is left intact.
	 */
	static Bitmap ApplyOrientation(Bitmap bmpOrig, int orientation)
	{
		Matrix matrix = new Matrix();
		switch(orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
			case ExifInterface.ORIENTATION_UNDEFINED:
				return bmpOrig;

			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// Built as a 180-degree rotation followed by a horizontal mirror.
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				// Built as a 90-degree rotation followed by a horizontal mirror; TRANSVERSE below
				// uses -90 instead.
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			default:
				return bmpOrig;
		}

		try
		{
			// The last argument turns on filtering, so the transformed pixels are smoothed.
			Bitmap bmpRotated = Bitmap.createBitmap(bmpOrig, 0, 0, bmpOrig.getWidth(), bmpOrig.getHeight(), matrix, true);
			bmpOrig.recycle();
			return bmpRotated;
		}
		catch (OutOfMemoryError e)
		{
			Log.e("NCH", "LJBitmapOrientationHelper.ApplyOrientation OutOfMemoryError occurred:", e);
			return null;
		}
	}


	private LJBitmapOrientationHelper() {}
}
