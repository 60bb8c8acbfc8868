/*
 * Installs and removes packages by calling PackageManager's installPackage and deletePackage
 * through reflection. Each outcome reaches the caller's Handler as an INSTALL_COMPLETE or
 * UNINSTALL_COMPLETE message sent one second later. An install copies the APK to tmpCopy.apk in
 * app storage, sets permissions on it and its directory, and passes its file URI to the platform;
 * the install observer deletes that copy once a result arrives. If the copy or the reflective call
 * fails, the catch calls the observer directly, so the handler gets a message on either path.
 */
package com.alrolix.market.install;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;

import com.alrolix.market.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class IWorksPackageManager {
	private String TAG = IWorksPackageManager.class.getSimpleName();
	private static IWorksPackageManager instance = null;
	
	private Context mContext;
	
	// Install flag: replace an already installed package
    public final int INSTALL_REPLACE_EXISTING = 2;

    /**
     * These are the arg1 values of UNINSTALL_COMPLETE messages.
     */
    public static final int SUCCEEDED = 1;
    public static final int FAILED = 0;
	
	private IWorksPackageManager(Context context) {
		super();
		mContext = context;
	}
	
	
	/**
	 * These are the what codes of messages sent to the status Handler.
	 */
	public static final int INSTALL_COMPLETE = 1;
	public static final int UNINSTALL_COMPLETE = 2;
	
	public static IWorksPackageManager getInstance(Context context) {
		if (instance == null) {
			// The application context is stored, so the Activity passed in is not kept by the
			// instance.
			instance = new IWorksPackageManager(context.getApplicationContext());
		}
		return instance;
	}
	public boolean installPackage(File file, String installerPackageName, Handler statusHandler){
        PackageManager pm = mContext.getPackageManager();
        int installFlags = 0;
        try {
            // The replace flag is set if the named package is found, even among uninstalled
            // packages; NameNotFoundException leaves the flags at 0.
            PackageInfo pkgInfo = pm.getPackageInfo(installerPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if ((pkgInfo != null)) {
                installFlags |= INSTALL_REPLACE_EXISTING;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        if ((installFlags & INSTALL_REPLACE_EXISTING) != 0) {
            Log.w(TAG, "Replacing package:" + installerPackageName);
        }
        PackageInstallObserver observer = new PackageInstallObserver(statusHandler);
        try {
        	// If createTempPackageFile returns null, Uri.fromFile throws, and the catch reports
        	// failure through the observer.
        	Uri packageUri = Uri.fromFile(createTempPackageFile(mContext, file));
			Class pmClass = pm.getClass();
			// Looked up at run time by the signature (Uri, IPackageInstallObserver, int, String).
			Method installPackageCall = pmClass.getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class, String.class);
			installPackageCall.invoke(pm, packageUri, observer, installFlags, installerPackageName);
		} catch (Throwable e) {
			e.printStackTrace();
			// Passing 0, which is not PackageManager.INSTALL_SUCCEEDED, makes the handler show a
			// failure.
			observer.packageInstalled(installerPackageName, 0);
		}
        // Returns true on both paths; the real outcome arrives only through the handler.
        return true;
	}
	/**
	 * Create a temporary package location for the given package.
	 */
	private File createTempPackageFile(Context context, File file) {
		// Any earlier copy is deleted, then openFileOutput creates the file; its stream is closed
		// at once and is used only to create the file.
		File tmpPackageFile = context.getFileStreamPath("tmpCopy.apk");
		if (tmpPackageFile != null) {
		    if (tmpPackageFile.exists()) {
		        tmpPackageFile.delete();
		    }
		    boolean created = false;
		
		    FileOutputStream fos = null;
		    try {
		    	fos = context.openFileOutput("tmpCopy.apk", Context.MODE_WORLD_READABLE);
		    	created = true;
		    } catch (FileNotFoundException e) {
		    	Log.e(TAG, "Error opening file tmpCopy.apk");
		    } catch (Exception e) {
		    	Log.e(TAG, "Error opening file tmpCopy.apk");
		    }finally{
		    	try {
		    		if(fos != null){
		    			fos.close();
		    		}
		    	} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		    if (!created) {
		        return null;
		    }
		    // A failed copy returns null, which installPackage turns into a failure report.
		    if (!FileUtils.copyFile(file, tmpPackageFile)) {
		        Log.w(TAG, "Failed to make copy of file: " +  file.getAbsolutePath());
		        return null;
		    }
		    //corrected permissions.
		   	int filePermFlags = FileUtils.S_IRUSR | FileUtils.S_IWUSR | FileUtils.S_IRGRP | FileUtils.S_IROTH;
		    //U+rwx; g+rwx; o+rx
		    FileUtils.setPermissions(tmpPackageFile.getAbsolutePath(), filePermFlags, -1, -1);
		    // The file gets 0644 (owner read/write, group and others read) and its parent
		    // directory 0775.
		    FileUtils.setPermissions(tmpPackageFile.getParent(), filePermFlags | FileUtils.S_IWGRP | FileUtils.S_IXUSR| FileUtils.S_IXGRP | FileUtils.S_IXOTH, -1, -1);
		} else {
		    Log.w(TAG, "Failed to create temp file");
		}
		// Returns null when getFileStreamPath gave none.
		return tmpPackageFile;
	}
	/**
	 * Delete temporary package file created during installation.
	 */
	private void deleteTempPackageFile(Context context) {
		File tmpPackageFile = context.getFileStreamPath("tmpCopy.apk");
		if (tmpPackageFile != null && tmpPackageFile.exists()) {
		    tmpPackageFile.delete();
		    return;
		}
	}
	
	// Package Install
	class PackageInstallObserver extends IPackageInstallObserver.Stub {
		private Handler mHandler;
		public PackageInstallObserver(Handler handler) {
			super();
			this.mHandler = handler;
		}
		/**
		 * Called either by the platform or from installPackage's catch. The result is posted with
		 * a 1000 ms delay, and the copy is deleted right after posting, so it is gone before the
		 * handler runs.
		 */
		public void packageInstalled(String packageName, int returnCode) {
			Message msg = mHandler.obtainMessage(INSTALL_COMPLETE);
			msg.arg1 = returnCode;
			msg.obj = packageName;
			mHandler.sendMessageDelayed(msg, 1000);
			deleteTempPackageFile(mContext);
		}
	}
	
	/**
	 * Flags are passed as 0, and a failure of the reflective call is reported as false through the
	 * observer.
	 */
	public boolean deletePackage(String deletePackageName, Handler statusHandler){
        PackageManager pm = mContext.getPackageManager();
        PackageDeleteObserver observer = new PackageDeleteObserver(statusHandler);
        try {
			Class pmClass = pm.getClass();
			Method deletePackageCall = pmClass.getMethod("deletePackage", String.class, IPackageDeleteObserver.class, int.class);
			deletePackageCall.invoke(pm, deletePackageName, observer, 0);
		} catch (Throwable e) {
			e.printStackTrace();
			observer.packageDeleted(false);
		}
		return true;
	}
	
	// Package Delete
	class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
		private Handler mHandler;
		public PackageDeleteObserver(Handler handler) {
			super();
			this.mHandler = handler;
		}
		// the platform's observer reports a return code
		public void packageDeleted(String packageName, int returnCode) {
			// The platform's return code is reduced to success or failure before posting.
			packageDeleted(returnCode == PackageManager.DELETE_SUCCEEDED);
		}
		public void packageDeleted(boolean succeeded) {
			Message msg = mHandler.obtainMessage(UNINSTALL_COMPLETE);
			// arg1 carries SUCCEEDED or FAILED here, while install messages carry the raw platform
			// return code.
			msg.arg1 = succeeded?SUCCEEDED:FAILED;
			mHandler.sendMessageDelayed(msg, 1000);
		}
	}
}
