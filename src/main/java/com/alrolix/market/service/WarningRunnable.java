/*
 * Counts outstanding server replies in mPending and reports once that count reaches zero. A
 * logged-in account first gets the unread counts. It then gets the inbox and the personal messages
 * when their counts are above zero, and each of these is stored through MessageUtil. report sends
 * the handler a message whose what is the caller's value.
 */
package com.alrolix.market.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alrolix.market.iu.util.MessageUtil;
import com.alrolix.market.json.JsonUtils;
import com.alrolix.market.model.account.Account;
import com.alrolix.market.model.account.PersonalCenterMsgContent;
import com.alrolix.market.online.HttpManager;
import com.alrolix.market.online.HttpService;

/**
 * 查询未读提醒, 把有无 (arg1 1/0) 以what发给handler; 已登录时先取回新的系统通知和私信
 */
public class WarningRunnable implements Runnable {

	private static final int CACHE_ID_COUNT = 1;
	private static final int CACHE_ID_INBOX = 2;
	private static final int CACHE_ID_PERSONAL = 3;

	private Handler mHandler;
	private int mWhat;
	private Context mContext;
	private HttpService mHttpService;
	private Account mAccount;
	/** requests still unanswered */
	private int mPending;

	/**
	 * Created when the runnable is constructed, so that thread needs a Looper. Every reply,
	 * success or failure, lowers mPending by one, and a count reply raises it for each follow-up.
	 * With inbox 2 and personal 0, the count gives 1 - 1 + 1 = 1, then the inbox reply brings it
	 * to 0 and report runs.
	 */
	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPending--;
			if (msg.what == HttpManager.MSGCODE_HTTP_RESPONSE) {
				HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
				if (qr.requestId == CACHE_ID_COUNT) {
					PersonalCenterMsgContent count = JsonUtils.getTYNewsCount((String) qr.result);
					if (count.inboxMessageCount > 0) {
						mPending++;
						mHttpService.getTYInbox(CACHE_ID_INBOX, this);
					}
					if (count.personalMessageCount > 0) {
						mPending++;
						mHttpService.getTYPersonalMsg(mAccount.getTYToken(), mAccount.getUID(), mAccount.getTYID(),
								CACHE_ID_PERSONAL, this);
					}
				} else {
					// Any reply other than the count, inbox or personal, is parsed the same way
					// and stored.
					MessageUtil.addMessageContent(mContext, JsonUtils.getTYMessageContent((String) qr.result));
				}
			}
			if (mPending == 0) {
				report();
			}
		}
	};

	public WarningRunnable(Handler handler, int what, Context context, HttpService httpService) {
		mHandler = handler;
		mWhat = what;
		mContext = context;
		mHttpService = httpService;
		mAccount = Account.getInstance(context);
	}

	@Override
	public void run() {
		if (mAccount.isAccountLogin() || mAccount.isWhichLogin()) {
			mPending = 1;
			mHttpService.getTYNewsCount(mAccount.getTYToken(), mAccount.getUID(), mAccount.getTYID(), CACHE_ID_COUNT,
					mHttpHandler);
		} else {
			report();
		}
	}

	private void report() {
		Message msg = mHandler.obtainMessage(mWhat);
		try {
			// Any error while reading the stored reminders reports 0.
			msg.arg1 = MessageUtil.queryWarningContent(mContext) > 0 ? 1 : 0;
		} catch (Exception e) {
			msg.arg1 = 0;
		}
		mHandler.sendMessage(msg);
	}
}
