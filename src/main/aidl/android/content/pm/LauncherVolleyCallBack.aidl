package android.content.pm;

import android.graphics.Bitmap;

// The launcher's side: gets each image it asked for, with its id.
interface LauncherVolleyCallBack {
	void onResult(in Bitmap bitmap, int id);
}
