/*
 * Shows the comment being answered as "name：content" and sends the typed text as a reply through
 * ActivityCommentsAdd.sendComment, which closes this screen once the server accepts it.
 */
package com.alrolix.market.activity.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.model.BaseCommentV1;

/**
 * Writes a reply to the comment in the "comment_item" extra.
 */
public class ActivityCommentsReply extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_reply);
		final BaseCommentV1 comment = (BaseCommentV1) getIntent().getSerializableExtra(
				ActivityAppDetail.EXTRA_COMMENT_ITEM);
		((TextView) findViewById(R.id.comment_body)).setText(comment.userName + "：" + comment.content);
		final EditText contentEdit = (EditText) findViewById(R.id.reply_input_box);
		findViewById(R.id.reply_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every reply sends rating 0, version code 0 and an empty version name. The parent
				// comment's id and app id attach the reply to that comment.
				ActivityCommentsAdd.sendComment(ActivityCommentsReply.this, 0, comment.commentId, comment.appId,
						0, "", contentEdit.getText().toString());
			}
		});
	}
}
