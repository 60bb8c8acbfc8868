/*
 * Writes a string as UTF-8 to a file of that name in the app's files directory.
 */
package com.alrolix.market.service;

import com.alrolix.market.MarketApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把接口返回的原始数据存成缓存文件 (files/<name>), 下次启动时由HttpService的get*Cache读出
 */
public class SyncCacheService {

	public static void createCacheFile(String name, String content) {
		File file = new File(MarketApplication.sPackageContext.getFilesDir(), name);
		try {
			// FileOutputStream truncates an existing file first; an IOException is only printed.
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
