package com.alrolix.market.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrolix.game.R;

/**
 * A warning dialog: title, message, an ok and a cancel button (each shown once set) and an optional
 * check option. Either button closes the dialog after its listener ran.
 */
public class DialogWarning extends Dialog {

	public interface OnOkListener {
		void onOk(DialogWarning dialog);
	}

	public interface OnCancelListener {
		void onCancel(DialogWarning dialog);
	}

	private TextView mTitle;
	private TextView mMessage;
	private Button mOkButton;
	private Button mCancelButton;
	private View mCheckOption;

	public DialogWarning(Context context) {
		super(context, R.style.Theme_Dialog_Warning);
		setContentView(R.layout.dialog_warning);
		mTitle = (TextView) findViewById(R.id.dlg_title);
		mMessage = (TextView) findViewById(R.id.dlg_msg);
		mOkButton = (Button) findViewById(R.id.dlg_btn_1);
		mCancelButton = (Button) findViewById(R.id.dlg_btn_2);
		mCheckOption = findViewById(R.id.dlg_check_options);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The space between the buttons is only needed when both show.
		findViewById(R.id.dlg_middle_space).setVisibility(
				mOkButton.getVisibility() == View.VISIBLE && mCancelButton.getVisibility() == View.VISIBLE
						? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setOnOkListener(int textId, final OnOkListener listener) {
		mOkButton.setText(textId);
		mOkButton.setVisibility(View.VISIBLE);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk(DialogWarning.this);
				}
				dismiss();
			}
		});
	}

	public void setOnCancelListener(int textId, final OnCancelListener listener) {
		mCancelButton.setText(textId);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel(DialogWarning.this);
				}
				dismiss();
			}
		});
	}

	/** The hidden row with dlg_checkbox and dlg_checkbox_info; the caller shows it. */
	public View getCheckOption() {
		return mCheckOption;
	}
}
