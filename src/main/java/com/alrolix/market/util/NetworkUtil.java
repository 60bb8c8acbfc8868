/*
 * Answers questions about the active network from ConnectivityManager and about the device's
 * interfaces, and points an Apache HttpClient at the matching proxy. Each network check goes
 * through getActive, so a missing connectivity service reads the same as no active network;
 * resetHttpClientWap relies on isWapNetwork plus the system's default proxy host and port.
 */
package com.alrolix.market.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private static NetworkInfo getActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiNetworkAvailable(Context context) {
		NetworkInfo info = getActive(context);
		// The network must be connected, so a Wi-Fi network that is still connecting gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** A mobile network reached through a WAP gateway (its APN names "wap"). */
	public static boolean isWapNetwork(Context context) {
		NetworkInfo info = getActive(context);
		// Unlike the other checks, this one does not require a connection; the match ignores case,
		// so "WAP" matches too.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap");
	}

	/** Type name, extra info and subtype name of the active network. */
	public static String[] getNetWorkInfo(Context context) {
		NetworkInfo info = getActive(context);
		if (info == null) {
			return null;
		}
		return new String[] { info.getTypeName(), info.getExtraInfo(), info.getSubtypeName() };
	}

	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4, so the first non-loopback IPv4 address found, in
					// interface order, is returned and IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e("NetworkUtil", "getLocalIpAddress", e);
		}
		return "";
	}

	/** Routes the client through the WAP gateway's proxy on a WAP network, directly otherwise. */
	@SuppressWarnings("deprecation")
	public static void resetHttpClientWap(Context context, HttpClient client) {
		String host = android.net.Proxy.getDefaultHost();
		if (isWapNetwork(context) && host != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(host, android.net.Proxy.getDefaultPort()));
		} else {
			// Removing the parameter undoes a proxy set by an earlier call, so one client can
			// follow network changes.
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
}
