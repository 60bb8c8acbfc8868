package com.alrolix.market.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrolix.game.R;

/** A small dark box with a spinner and a message, shown over the screen while it waits. */
public class ZProgressHUD extends Dialog {

	/** Spinner types: 2 shows the spinner, others only the message. */
	public static final int SPINNER = 2;

	private static ZProgressHUD sInstance;

	private final TextView mMessage;
	private final View mSpinner;

	/** One HUD per screen: a new one when asked for another context. */
	public static ZProgressHUD getInstance(Context context) {
		if (sInstance == null || sInstance.getContext() != context) {
			sInstance = new ZProgressHUD(context);
		}
		return sInstance;
	}

	private ZProgressHUD(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		mMessage = (TextView) findViewById(R.id.progress_text);
		mSpinner = findViewById(R.id.progress_bar);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setSpinnerType(int type) {
		mSpinner.setVisibility(type == SPINNER ? View.VISIBLE : View.GONE);
	}
}
