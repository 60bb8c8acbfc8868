/*
 * Checks that starting the app while no GPU type is stored runs ActivityGetGPU, and that its
 * renderer stores the GPU type from the renderer string. Because GL does not render here, the test
 * pulls the Renderer out of the GLSurfaceView and calls onSurfaceCreated itself with a proxy GL10.
 * A second initialisation after the type is stored starts nothing.
 */
package com.alrolix.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.alrolix.market.util.GlobalUtil;
import com.alrolix.market.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ActivityGetGPUTest {

	/** Started while the GPU type is unknown; GL does not render here, so the test plays the GL thread's part. */
	@Test
	public void splashStartsTheGpuCheckWhichStoresTheRenderersType() throws Exception {
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		// The initialisation is expected to start ActivityGetGPU as the splash's next activity,
		// since no GPU type has been stored yet.
		GlobalUtil.initAppServiceAndData(splash);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityGetGPU.class.getName(), started.getComponent().getClassName());

		ActivityGetGPU gpu = Robolectric.buildActivity(ActivityGetGPU.class, started).setup().get();
		// The GLSurfaceView is taken as the first child of the content frame, so the activity is
		// expected to set it as its only content view.
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) gpu.findViewById(android.R.id.content)).getChildAt(0);
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		// Every GL10 call except getClass answers with the renderer string, so the renderer reads
		// "Adreno (TM) 320" whichever getter it uses.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> "getClass".equals(method.getName()) ? GL10.class : "Adreno (TM) 320");
		renderer.onSurfaceCreated(gl, null);
		// Idling the main looper lets any work the renderer posted there run before the stored
		// type and the finish are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityGetGPU.GT_ADRENO, PreferenceUtil.getInt(gpu, ActivityGetGPU.GPU_TYPE, 0));
		assertTrue(gpu.isFinishing());

		// Now that GPU_TYPE holds GT_ADRENO, the same initialisation must not start the GPU check
		// again.
		GlobalUtil.initAppServiceAndData(splash);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
