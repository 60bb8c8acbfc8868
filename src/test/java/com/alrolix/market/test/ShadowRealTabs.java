package com.alrolix.market.test;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host gap, not the app's: Robolectric's own shadows of TabHost, its TabSpec and TabActivity keep
 * tabs in a list of their own (the listener is called even when the tab does not change, intents are
 * never started, getTabHost() is not the layout's). These shadow nothing: the tabs run as on a device.
 */
public class ShadowRealTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}
}
