/*
 * Keeps the BRE-side tracking settings in one shared instance, with synchronized accessors like
 * the BDI configuration but a longer session timeout (1,800,000 ms), a shorter report interval
 * (30,000 ms) and a smaller cache limit (1000). It also keeps a saved report policy: the int
 * setter writes both the current and saved values, the string setter writes only the current one,
 * and setReportPolicyToOld copies the saved value back to the current one.
 */
package com.brarizo.mobile;

/**
 * 配置当前环境下的默认行为
 */
public class ConfigurationBre {
	/**
	 * 用以实现单例模式的变量
	 */
	public static ConfigurationBre instance = new ConfigurationBre();
	/**
	 * 调试模式，一般在程序上线时设为false
	 */
	private boolean mDebugMode = false;

	/**
	 * SessionTimeout的默认时间是30min
	 */
	private int mSessionTimeoutMillis = 30 * 60 * 1000;

	/**
	 * 上报数据默认的方式是：间隔时段内批量上报
	 */
	private int mReportPolicy = ReportPolicy.BY_INTERVAL;
	/**
	 * Restore point for mReportPolicy; changed only by the int overload of setReportPolicy.
	 */
	private int mReportPolicyOld = ReportPolicy.BY_INTERVAL;

	/**
	 * 在默认的间隔时段（30s）会将本地数据批量上报一次
	 */
	private int mReportIntervalMillis = 30 * 1000;

	/**
	 * 日志或错误的缓存上限
	 */
	private int mCachedRequestLimit = 1000;

	/**
	 * salt值的第一部分
	 */
	public static final String FIRST_SALT_PART = "FIRST_SALT_PART_PLACEHOLDER";

	/**
	 * 单例模式
	 * 
	 * @return ConfigurationBre的一个实例
	 */
	public static ConfigurationBre getInstance() {
		return instance;
	}

	public synchronized void setDebugMode(boolean mode) {
		mDebugMode = mode;
	}

	public synchronized boolean getDebugMode() {
		return mDebugMode;
	}

	public synchronized void setSessionTimeoutMillis(int sessionMillis) {
		this.mSessionTimeoutMillis = sessionMillis;
	}

	public synchronized int getSessionTimeoutMillis() {
		return this.mSessionTimeoutMillis;
	}

	public synchronized void setReportPolicy(int policy) {
		// 同时修改mReportPolicy和mReportPolicyOld
		this.mReportPolicy = policy;
		this.mReportPolicyOld = policy;
	}

	/**
	 * Leaves mReportPolicyOld untouched, so the change can be undone with setReportPolicyToOld;
	 * null or unknown text changes nothing.
	 */
	public synchronized void setReportPolicy(String policyStr) {
		if (policyStr == null) {
			return;
		} else if (policyStr.equals("at_launch")) {
			mReportPolicy = ReportPolicy.AT_LAUNCH;
		} else if (policyStr.equals("by_interval")) {
			mReportPolicy = ReportPolicy.BY_INTERVAL;
		}
	}

	/**
	 * 将mReportPolicy修改为mReportPolicyOld<br>
	 * 
	 */
	public synchronized void setReportPolicyToOld() {
		// Example: setReportPolicy(1), then setReportPolicy("at_launch") gives current 0 and saved
		// 1; calling this sets current back to 1.
		this.mReportPolicy = this.mReportPolicyOld;
	}

	public synchronized int getReportPolicy() {
		return this.mReportPolicy;
	}

	public synchronized void setReportIntervalMillis(int intervalMillis) {
		this.mReportIntervalMillis = intervalMillis;
	}

	public synchronized int getReportIntervalMillis() {
		return this.mReportIntervalMillis;
	}

	public synchronized void setCachedRequestLimit(int cachedCounts) {
		this.mCachedRequestLimit = cachedCounts;
	}

	public synchronized int getCachedRequestLimit() {
		return this.mCachedRequestLimit;
	}
}
