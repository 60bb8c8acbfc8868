package com.alrolix.market.util;

import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class FileUtil {

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on the SD card, 0 when it is not mounted. */
	public static long getSDCardFreespace() {
		if (!isSDCardMounted()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static File getSplashCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "splash");
		dir.mkdirs();
		return dir;
	}

	/** Makes the file and its folders if missing; true when it exists afterwards. */
	public static boolean createFile(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		return file.exists() || file.createNewFile();
	}
}
