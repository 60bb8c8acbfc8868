/*
 * Writes a bitmap as a JPEG at quality 90 to dir/fileName. Missing parent directories are made
 * first, and the stream is closed even when compress throws.
 */
package com.alrolix.market.activity.account.newlogin;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	/** Writes the bitmap as a JPEG file into dir. */
	public static void saveBitmap(Bitmap bitmap, String dir, String fileName) throws IOException {
		File file = new File(dir, fileName);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
