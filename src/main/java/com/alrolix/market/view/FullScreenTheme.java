package com.alrolix.market.view;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.alrolix.game.R;

/**
 * 状态栏颜色: gives the status bar the colour of the title bar.
 */
public class FullScreenTheme {

	public static void initBar(Activity activity) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(R.color.header_background));
	}
}
