/*
 * Shows a rating bar and a text box, and its button passes the rating, the launching intent's app
 * and version extras and the typed text to sendComment. The reply screen calls sendComment as
 * well. sendComment drops blank text, posts through HttpService with the current Account's type
 * and ticket, and its Handler reports the outcome on whichever activity was passed in.
 */
package com.alrolix.market.activity.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alrolix.game.R;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;
import com.alrolix.market.util.GlobalUtil;

import org.json.JSONObject;

/**
 * Writes an account comment with a rating on one app. Extras: "app_id", and from
 * launchForResultApp also "version_code", "version_name" and "package_name". A comment the server
 * accepts closes the screen with RESULT_OK.
 */
public class ActivityCommentsAdd extends Activity {

	/**
	 * Request id sent to HttpService with every send, for new comments and replies alike.
	 */
	private static final int REQUEST_ID_SEND_COMMENT = 1;

	private EditText mContentEdit;
	private RatingBar mRatingBar;

	public static void launchForResultApp(Activity activity, int requestCode, int appId, int versionCode,
			String versionName, String pkgName) {
		Intent intent = new Intent(activity, ActivityCommentsAdd.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("version_code", versionCode);
		intent.putExtra("version_name", versionName);
		intent.putExtra("package_name", pkgName);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_add);
		mContentEdit = (EditText) findViewById(R.id.comment_text);
		mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
		findViewById(R.id.add_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// The rating bar's float is truncated to int, so 3.5 stars sends 3. A parentId of
				// 0 marks a new top-level comment. Missing extras fall back to 0, or to null for
				// the version name.
				sendComment(ActivityCommentsAdd.this, (int) mRatingBar.getRating(), 0,
						intent.getIntExtra("app_id", 0), intent.getIntExtra("version_code", 0),
						intent.getStringExtra("version_name"), mContentEdit.getText().toString());
			}
		});
	}

	/**
	 * Sends a comment (parentId 0) or a reply to comment parentId for the logged-in account. The
	 * server's message is shown, and an accepted one (result 1) closes the activity with RESULT_OK.
	 */
	static void sendComment(final Activity activity, int rating, int parentId, int appId, int versionCode,
			String versionName, String content) {
		// Whitespace-only text returns with no request and no toast, so the screen simply stays
		// open.
		if (content.trim().length() == 0) {
			return;
		}
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message code other than 1 is treated as a network failure and only shows a
				// toast, leaving the screen open for another try.
				if (msg.what != 1) {
					GlobalUtil.shortToast(activity, "网络无连接，请您检查后重试");
					return;
				}
				HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
				try {
					// A body that is not valid JSON throws here and is only logged, so no toast
					// appears and the screen stays.
					JSONObject o = new JSONObject((String) qr.result);
					GlobalUtil.shortToast(activity, o.optString("message"));
					if (o.optInt("result") == 1) {
						// The result is set on the activity that was passed in, which may be the
						// reply screen, so either caller closes with RESULT_OK.
						activity.setResult(RESULT_OK);
						activity.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Account type and ticket are read when the button is pressed, not when the screen opened.
		Account account = Account.getInstance(activity);
		HttpService.getInstance(activity).sendCommentAddAndReply(rating, account.getAccountType(),
				account.getTicket(), parentId, appId, versionCode, versionName, content,
				REQUEST_ID_SEND_COMMENT, handler);
	}
}
