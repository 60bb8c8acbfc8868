/*
 * Comments tab that asks HttpService for the first 20 comments of a package on every onResume; its
 * handler replaces mComments and refreshes CommentAdapter. The package name comes from the
 * arguments or, if absent there, from setAsset, which also loads at once when the fragment is
 * already resumed. Taps are passed to the host activity. A row opens the reply list, a row's reply
 * button opens the reply form, and the add button opens the comment form once an asset is known.
 * ActivityListReplay also uses getComments to parse its replies.
 */
package com.alrolix.market.activity.feature;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrolix.game.R;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.BaseCommentV1;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Comments tab of the detail page: the app's comments with their latest replies. The host must be
 * ActivityAppDetail, and the arguments carry "packageName". Comments are reloaded on each resume,
 * so one added on another screen shows on return.
 */
public class FragmentAppComments3 extends Fragment {

	/**
	 * Id sent with every comment-list request.
	 */
	private static final int REQUEST_ID_COMMENTS = 109;
	private static final int PAGE_SIZE = 20;

	/**
	 * The host, cast to ActivityAppDetail; every tap handler calls one of its jump methods.
	 */
	private ActivityAppDetail activity;
	private HttpService mHttpService;
	private Handler mHttpHandler;
	private String packageName;
	/**
	 * Null until setAsset runs, so the add button does nothing before then.
	 */
	private Asset mAsset;

	private View mFragmentView;
	private View mLoadingView;
	private View mEmptyView;
	private ArrayList<BaseCommentV1> mComments = new ArrayList<BaseCommentV1>();
	private CommentAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityAppDetail) getActivity();
		packageName = getArguments().getString("packageName");
		mHttpService = HttpService.getInstance(activity);
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Loading is hidden on any outcome. Because the list is only replaced on success,
				// a failed reload keeps the previous comments and the empty view reflects those.
				mLoadingView.setVisibility(View.GONE);
				if (msg.what == HttpManager.MSGCODE_HTTP_RESPONSE) {
					HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
					// Cleared first so that reloading on each resume never duplicates entries.
					mComments.clear();
					mComments.addAll(getComments((String) qr.result));
					mAdapter.notifyDataSetChanged();
				}
				mEmptyView.setVisibility(mComments.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across view re-creation by the pager, as FragmentAppDetail does.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.fragment_comment_list3, container, false);
			mLoadingView = mFragmentView.findViewById(R.id.ty_fullscreen_loading);
			mEmptyView = mFragmentView.findViewById(R.id.comment_no_data);
			ListView listView = (ListView) mFragmentView.findViewById(R.id.ty_comment_lists);
			mAdapter = new CommentAdapter();
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					activity.jumpToActivityReplyList(mComments.get(position));
				}
			});
			mFragmentView.findViewById(R.id.btn_add_comment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAsset != null) {
						activity.jumpToActivityCommentsAdd(mAsset.id);
					}
				}
			});
		}
		return mFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the package name is not known yet, nothing is sent here, and setAsset loads once it
		// learns the name.
		loadComments();
	}

	private void loadComments() {
		// No request is made until a package name is known.
		if (packageName != null) {
			mHttpService.getTYAPPCommentsForPackage(packageName, 0, PAGE_SIZE, REQUEST_ID_COMMENTS, mHttpHandler);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the kept view from its old parent lets the next onCreateView return it into a
		// new container.
		if (mFragmentView != null) {
			((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
		}
	}

	/**
	 * A page opened by app id learns its package name from the details.
	 */
	public void setAsset(Asset asset) {
		mAsset = asset;
		// Only the first package name is taken; once it is set from the arguments or an earlier
		// asset, later assets leave it unchanged.
		if (packageName == null && asset.pkgName != null) {
			packageName = asset.pkgName;
			// If the fragment is not resumed, the next onResume does the load.
			if (isResumed()) {
				loadComments();
			}
		}
	}

	/**
	 * Parses a comment list reply: "list" holds the comments, each with its "replys". A reply that
	 * cannot be parsed gives an empty list.
	 */
	public static ArrayList<BaseCommentV1> getComments(String json) {
		ArrayList<BaseCommentV1> comments = new ArrayList<BaseCommentV1>();
		try {
			// A missing "list" or invalid JSON throws here and yields an empty list. A bad element
			// later in the array stops the loop but keeps the comments already parsed.
			JSONArray list = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				comments.add(getComment(list.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}

	/**
	 * Missing fields take the opt defaults, 0 for numbers and "" for strings. Replies are parsed
	 * by this same method, so replies nested inside replies are read too.
	 */
	private static BaseCommentV1 getComment(JSONObject o) {
		BaseCommentV1 comment = new BaseCommentV1();
		comment.commentId = o.optInt("id");
		comment.appId = o.optInt("appid");
		comment.userName = o.optString("name");
		comment.content = o.optString("content");
		comment.score = o.optInt("score");
		comment.time = o.optLong("time");
		JSONArray replys = o.optJSONArray("replys");
		// Always non-null, so the adapter can loop over replys without a check.
		comment.replys = new ArrayList<BaseCommentV1>();
		for (int i = 0; replys != null && i < replys.length(); i++) {
			comment.replys.add(getComment(replys.optJSONObject(i)));
		}
		return comment;
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.ty_comment_item, parent, false);
			}
			final BaseCommentV1 comment = mComments.get(position);
			((TextView) convertView.findViewById(R.id.ty_devicename)).setText(comment.userName);
			((TextView) convertView.findViewById(R.id.ty_commentcontent)).setText(comment.content);
			((TextView) convertView.findViewById(R.id.ty_comment_time)).setText(DateFormat.format("yyyy-MM-dd", comment.time));
			((RatingBar) convertView.findViewById(R.id.comment_score)).setRating(comment.score);
			LinearLayout replyContainer = (LinearLayout) convertView.findViewById(R.id.reply_container);
			// Cleared first because a recycled row still holds the previous comment's reply views.
			replyContainer.removeAllViews();
			for (BaseCommentV1 reply : comment.replys) {
				TextView replyView = new TextView(activity);
				// Each direct reply becomes one plain TextView reading "name：content"; replies
				// nested below it are not shown.
				replyView.setText(reply.userName + "：" + reply.content);
				replyContainer.addView(replyView);
			}
			// Set again on every bind so the button replies to the comment now in this row.
			convertView.findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.jumpToActivityAddCommentReply(comment);
				}
			});
			return convertView;
		}
	}
}
