/*
 * Detects the GPU vendor by showing a GLSurfaceView whose renderer reads the GL_RENDERER string
 * once the surface is created. The string is mapped to one of the GT_ constants and stored in
 * preferences under gpu_type. MSG_GET_GPU_INFO is then posted so the activity finishes on the main
 * thread.
 */
package com.alrolix.market.activity;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrolix.market.util.PreferenceUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * @FileName: com.alrolix.market.activity.ActivityGetGPU.java
 * @Description: 获取GPU的专用Activity类，用来获取GPU的型号和类型
 */
public class ActivityGetGPU extends Activity {
	public static final int MSG_GET_GPU_INFO = 0x90;
	public static final String GPU_TYPE = "gpu_type";
	/** GPU_TYPE常量表示当前未知GPU类型 */
	public static final int GT_EMPTY = 0;
	/** GPU_TYPE常量表示当前GPU为ADRENO类型 */
	public static final int GT_ADRENO = 1;
	/** GPU_TYPE常量表示当前GPU为TEGRA类型 */
	public static final int GT_TEGRA = 2;
	/** GPU_TYPE常量表示当前GPU为POWERVR类型 */
	public static final int GT_PVRTC = 3;
	/** GPU_TYPE常量表示当前GPU为其它类型 */
	public static final int GT_ETC = 4;

	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread in onCreate; the renderer callbacks run on GLSurfaceView's
		// own rendering thread, so the renderer posts here to finish the activity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_GET_GPU_INFO:
					finish();
					break;
				default:
					break;
				}
			}
		};
		GLSurfaceView gsf = new GLSurfaceView(this);
		gsf.setRenderer(new MyRenderer());
		setContentView(gsf);
	}

	/**
	 * @Description: 返回当前GPU类型
	 * @param renderer GPU的型号
	 * @return 当前GPU类型
	 */
	private int getGpuType(String renderer) {
		// Checks substrings of the upper-cased renderer in a fixed order, NVIDIA first, so a
		// string naming several vendors gets the earliest match. A renderer containing Adreno in
		// any case gives GT_ADRENO, an empty string gives GT_EMPTY, and any other non-empty text
		// gives GT_ETC.
		int type;
		String upperRenderer = renderer.toUpperCase();
		if (upperRenderer.contains("NVIDIA")) {
			type = GT_TEGRA;
		} else if (upperRenderer.contains("POWERVR")) {
			type = GT_PVRTC;
		} else if (upperRenderer.contains("ADRENO")) {
			type = GT_ADRENO;
		} else {
			if (upperRenderer == null || upperRenderer.length() <= 0) {
				type = GT_EMPTY;
			} else {
				type = GT_ETC;
			}
		}
		return type;
	}

	class MyRenderer implements GLSurfaceView.Renderer {
		public void onSurfaceCreated(final GL10 g, final EGLConfig config) {
			final String renderer = g.glGetString(GL10.GL_RENDERER);
			int type = getGpuType(renderer);
			PreferenceUtil.putInt(ActivityGetGPU.this, GPU_TYPE, type);
			mHandler.sendEmptyMessage(MSG_GET_GPU_INFO);
		}

		public void onDrawFrame(final GL10 g) {
		}

		public void onSurfaceChanged(final GL10 g, final int width, final int Height) {
		}
	}
}
