/*
 * Builds intents for the head image: one to pick any image, and one to crop to a square 180 by 180
 * result returned in the reply data. It also makes a time-stamped photo file name.
 */
package com.alrolix.market.activity.account.newlogin;

import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Intents for taking, picking and cropping the head image.
 */
public class DeviceUtil {
	public static String getPhotoFileName() {
		// The quoted IMG is literal text, so a photo taken at 14:05:09 is named IMG_, then eight
		// date digits, an underscore, 140509 and .jpg.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	public static Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 1 to 1 together with equal output sizes asks the cropper for a square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		return intent;
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}
}
