package com.alrolix.market.activity.manage;

import android.app.Activity;

/** The resource (ring) manager; the tools screen builds no row that opens it. */
public class ActivityRing extends Activity {
}
