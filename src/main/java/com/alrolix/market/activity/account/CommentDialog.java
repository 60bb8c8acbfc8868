/*
 * A comment dialog whose layout is built in the constructor. Send and cancel each forward to the
 * listener, and do nothing when none is set. Neither button dismisses the dialog itself, so the
 * listener decides. The caller reads the text through getContent and the stars through
 * getCommentStar, and can prefill the text with setContent.
 */
package com.alrolix.market.activity.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alrolix.game.R;

/**
 * Dialog for a comment on an installed app: text, stars, send and cancel. The listener is read at
 * click time, so it may be set after show().
 */
public class CommentDialog extends Dialog {

	private EditText mContentEdit;
	private RatingBar mStarBar;
	private ClickListenerInterface mClickListener;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public CommentDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edit_comment);
		mContentEdit = (EditText) findViewById(R.id.ty_inputcomment_content);
		mStarBar = (RatingBar) findViewById(R.id.user_comment_star);
		findViewById(R.id.ty_send_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.doConfirm();
				}
			}
		});
		findViewById(R.id.ty_cancel_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.doCancel();
				}
			}
		});
	}

	/**
	 * A new listener replaces the old one, and null silences both buttons.
	 */
	public void setClicklistener(ClickListenerInterface clickListener) {
		mClickListener = clickListener;
	}

	public String getContent() {
		return mContentEdit.getText().toString();
	}

	public void setContent(String content) {
		mContentEdit.setText(content);
	}

	public int getCommentStar() {
		// The bar's float rating is truncated: 3.5 stars gives 3.
		return (int) mStarBar.getRating();
	}
}
