package com.alrolix.market.test;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap, not the app's: on SDK 35 Robolectric lacks getSdkSandboxPackageName, which
 * ActivityThread.performLaunchActivity reaches through this check when LocalActivityManager embeds
 * a tab's activity. No intent here is a sandbox activity's.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
