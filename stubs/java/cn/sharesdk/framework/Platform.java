/*
 * Nothing is signed in or shared: each action only posts onError to the main looper, or does
 * nothing when no listener is set, and SSOSetting ignores its argument, unlike ShareSDK, where it
 * turns client sign-in off or on.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a ShareSDK platform. Sign-in and sharing services are not rebuilt: each authorize,
 * showUser or share answers its listener's onError on the main thread. isClientValid tells whether
 * the platform's client app is installed.
 */
public class Platform {

	public static final int SHARE_TEXT = 1;

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final Context mContext;
	private final String mClientPackage;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;

	protected Platform(Context context, String name, String clientPackage) {
		mContext = context;
		mClientPackage = clientPackage;
		mDb = new PlatformDb(name);
	}

	public boolean isClientValid() {
		try {
			mContext.getPackageManager().getPackageInfo(mClientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void authorize() {
		fail(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		fail(ACTION_SHARE);
	}

	private void fail(final int action) {
		final PlatformActionListener listener = mListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(Platform.this, action,
						new Throwable(mDb.getPlatformNname() + ": no sign-in or share service in this build"));
			}
		});
	}

	/** What a share carries. */
	public static class ShareParams {
		private int mShareType;
		private String mTitle;
		private String mTitleUrl;
		private String mText;
		private String mImageUrl;

		public void setShareType(int shareType) {
			mShareType = shareType;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setTitleUrl(String titleUrl) {
			mTitleUrl = titleUrl;
		}

		public void setText(String text) {
			mText = text;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}
	}
}
