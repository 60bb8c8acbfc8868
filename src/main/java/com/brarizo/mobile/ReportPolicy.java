package com.brarizo.mobile;

/**
 * 配置日志或错误通过哪种方式发送到服务器端
 */
public class ReportPolicy {
	/**
	 * 在启动时发送数据
	 */
	public static final int AT_LAUNCH = 0;

	/**
	 * 按设定时间间隔定时发送数据
	 */
	public static final int BY_INTERVAL = 1;

	/**
	 * 实时发送到服务器端
	 */
	public static final int REALTIME = 2;
}
