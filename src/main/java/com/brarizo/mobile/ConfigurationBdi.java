/*
 * Keeps the BDI-side tracking settings in one shared instance reached through getInstance: debug
 * flag, session timeout, report policy, report interval and cached-request limit. Every getter and
 * setter is synchronized on that instance, so a value set on one thread is seen by reads on
 * others.
 */
package com.brarizo.mobile;

/**
 * 配置当前环境下的默认行为
 */
public class ConfigurationBdi {
	/**
	 * 用以实现单例模式的变量
	 */
	public static ConfigurationBdi instance = new ConfigurationBdi();
	/**
	 * 调试模式，一般在程序上线时设为false
	 */
	private boolean mDebugMode = false;

	/**
	 * SessionTimeout的默认时间是30s
	 */
	private int mSessionTimeoutMillis = 30 * 1000;

	/**
	 * 上报数据默认的方式是：间隔时段内批量上报
	 */
	private int mReportPolicy = ReportPolicy.BY_INTERVAL;

	/**
	 * 在默认的间隔时段（90s）会将本地数据批量上报一次
	 */
	private int mReportIntervalMillis = 90 * 1000;

	/**
	 * 日志或错误的缓存上限
	 */
	private int mCachedRequestLimit = 5000;

	/**
	 * 上报接口地址
	 */
	public static String reportURL = System.getProperty("bfd.report.url", "http://127.0.0.1:18765/bfd/P.do");

	/**
	 * 单例模式
	 * 
	 * @return ConfigurationBdi的一个实例
	 */
	public static ConfigurationBdi getInstance() {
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

	/**
	 * Stores the value as given, with no check against the ReportPolicy constants; this overload
	 * is the only way here to select REALTIME.
	 */
	public synchronized void setReportPolicy(int policy) {
		this.mReportPolicy = policy;
	}

	/**
	 * Only "at_launch" and "by_interval" change the policy; null or any other text, including
	 * "realtime", leaves the current value in place.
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

	public synchronized int getReportPolicy() {
		return this.mReportPolicy;
	}

	public synchronized void setReportIntervalMillis(int intervalMillis) {
		this.mReportIntervalMillis = intervalMillis;
	}

	public synchronized int getReportIntervalMillis() {
		return this.mReportIntervalMillis;
	}

	/**
	 * Stored as given; no range check is made here.
	 */
	public synchronized void setCachedRequestLimit(int cachedCounts) {
		this.mCachedRequestLimit = cachedCounts;
	}

	public synchronized int getCachedRequestLimit() {
		return this.mCachedRequestLimit;
	}
}
