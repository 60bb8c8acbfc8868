/*
 * Shows one comment above a list of its replies, fetched once in onCreate through HttpService and
 * parsed with FragmentAppComments3.getComments. The adapter reads mReplys directly, and the
 * handler replaces that list wholesale, then notifies the adapter. On a failed request the loading
 * indicator is hidden and the list stays empty.
 */
package com.alrolix.market.activity.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.activity.feature.FragmentAppComments3;
import com.alrolix.market.model.BaseCommentV1;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;

import java.util.ArrayList;

/**
 * All replies to the comment in the "comment_item" extra, under that comment. "list_type" names the
 * comment kind ("accountcomment").
 */
public class ActivityListReplay extends Activity {

	/**
	 * Id sent with the single reply request this screen makes.
	 */
	private static final int REQUEST_ID_REPLYS = 1;
	/**
	 * Only the first 50 replies are asked for, from offset 0; no further pages are loaded.
	 */
	private static final int PAGE_SIZE = 50;

	private BaseCommentV1 mComment;
	/**
	 * Backing list shared with the adapter. It is changed only by the handler, which runs on the
	 * main looper because it is created in onCreate.
	 */
	private ArrayList<BaseCommentV1> mReplys = new ArrayList<BaseCommentV1>();
	private BaseAdapter mAdapter;
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_reply);
		mComment = (BaseCommentV1) getIntent().getSerializableExtra(ActivityAppDetail.EXTRA_COMMENT_ITEM);
		mLoadingView = findViewById(R.id.replys_activity_fullscreen_loading_indicator);
		((TextView) findViewById(R.id.comment_body)).setText(mComment.userName + "：" + mComment.content);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mReplys.size();
			}

			@Override
			public Object getItem(int position) {
				return mReplys.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.replay_list_item, parent, false);
				}
				// Rows are recycled, so every field is set on each call. The time is passed to
				// DateFormat.format as epoch milliseconds and shown as year-month-day.
				BaseCommentV1 reply = mReplys.get(position);
				((TextView) convertView.findViewById(R.id.reply_list_item_reply_comment_author)).setText(reply.userName);
				((TextView) convertView.findViewById(R.id.reply_list_item_commentcontant)).setText(reply.content);
				((TextView) convertView.findViewById(R.id.reply_list_item_comment_time)).setText(
						DateFormat.format("yyyy-MM-dd", reply.time));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.replay_list_listview)).setAdapter(mAdapter);
		Handler httpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mLoadingView.setVisibility(View.GONE);
				if (msg.what == HttpManager.MSGCODE_HTTP_RESPONSE) {
					// Clearing before adding keeps a repeated response from doubling the list.
					mReplys.clear();
					mReplys.addAll(FragmentAppComments3.getComments((String) ((HttpManager.QueuedRequest) msg.obj).result));
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		// The list type is the caller's "list_type" plus ".replys", for example
		// "accountcomment.replys". Without that extra, string concatenation yields "null.replys".
		HttpService.getInstance(this).getCommentV1Replys(mComment.commentId, 0, PAGE_SIZE,
				getIntent().getStringExtra("list_type") + ".replys", REQUEST_ID_REPLYS, httpHandler);
	}
}
