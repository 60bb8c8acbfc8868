/*
 * Reads device identifiers, build properties and screen metrics from Android system services and
 * Build fields. The telephony and Wi-Fi lookups catch every exception and return an empty string.
 */
package com.alrolix.market.util;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/** What the requests tell the server about this device. Values the system withholds come back empty. */
public class DeviceUtil {

	public static String getDeviceId(Context context) {
		// Returns the same value as getIMEI.
		return getIMEI(context);
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			// A missing permission or a missing telephony service ends in the catch and yields an
			// empty string.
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
		// Unlike the telephony and Wi-Fi getters, this call is not wrapped in a try.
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
			// Looked up through the application context, so the manager is not tied to an activity
			// context.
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
		// The display size in pixels, as a rectangle anchored at 0,0.
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
}
