package com.alrolix.market.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alrolix.game.R;
import com.alrolix.market.activity.ActivityFankui;

/**
 * Shown for a search without results: a hint and a button that opens the feedback screen to
 * suggest the wanted game. The button works once per search; reset() readies it for the next.
 */
public class EmptySuggest extends LinearLayout {
	private View mSuggestButton;

	public EmptySuggest(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_empty_suggest, this, true);
		mSuggestButton = findViewById(R.id.empty_suggest_btn);
		mSuggestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				getContext().startActivity(new Intent(getContext(), ActivityFankui.class));
			}
		});
	}

	public void reset() {
		mSuggestButton.setEnabled(true);
	}
}
