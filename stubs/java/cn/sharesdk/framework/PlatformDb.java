package cn.sharesdk.framework;

/** Stand-in for ShareSDK's per-platform user record: nobody is ever signed in, so it holds only the name. */
public class PlatformDb {

	private final String mPlatformName;

	PlatformDb(String platformName) {
		mPlatformName = platformName;
	}

	public String getPlatformNname() {
		return mPlatformName;
	}

	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}
}
