/*
 * Inflates the temp_loading layout and nothing else; it keeps no state and sets no listeners.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alrolix.game.R;

/**
 * 主界面Tab页真正的内容加载之前的临时页
 */
public class ActivityLoading extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_loading);
	}
}
