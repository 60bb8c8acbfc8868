package com.alrolix.market.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/** What the requests tell the server about this device. Values the system withholds come back empty. */
public class DeviceUtil {

	public static String getDeviceId(Context context) {
		return getIMEI(context);
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return StringUtil.makeSafe(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return StringUtil.makeSafe(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		return StringUtil.makeSafe(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static int getSDKVersionInt() {
		return Build.VERSION.SDK_INT;
	}

	@SuppressWarnings("deprecation")
	public static String getABI() {
		return Build.CPU_ABI;
	}

	@SuppressWarnings("deprecation")
	public static String getABI2() {
		return Build.CPU_ABI2;
	}

	@SuppressWarnings("deprecation")
	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return StringUtil.makeSafe(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static int getScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static Rect getScreenRect(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	/** A new file name for a camera photo. */
	public static String getPhotoFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/** Picks an image from the gallery. */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	/** Crops the image at uri to a square; the result's "data" extra holds the bitmap. */
	public static Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		return intent;
	}
}
