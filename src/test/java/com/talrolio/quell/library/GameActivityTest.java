/*
 * Checks libActivity's link to the engine in three ways. Renderer callbacks and touches reach the
 * engine in order on the render thread. The activity's pause and resume reach it off the test
 * thread, and resume also unpauses purchases. setDimUI changes the view only when the main looper
 * runs, and leaves it alone when the value is the same as before.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.talrolio.quell.engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends GameTest
{
	@Test
	public void engineGetsFlagsSizeFramesAndTouchesOnTheRenderThread() throws Exception
	{
		final EngineGLRenderer renderer = libActivity.glView_.GetRenderer();
		// The GPU's part: the GL thread calls the renderer
		activity_.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, 480, 800);
				renderer.onDrawFrame(null);
			}
		});
		// The touch goes through the view, which queues it behind the callbacks above. So the
		// expected order is init, resize, render, touch.
		libActivity.glView_.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		settle();

		// init "" shows that the empty flags GameTest put in the intent reached nativeInit.
		assertEquals(Arrays.asList("init \"\"", "resize 480 800", "render", "touch 0 10.0 20.0"),
				EngineStandIn.calls());
		Thread renderThread = EngineStandIn.threadOf("render");
		assertNotSame(Thread.currentThread(), renderThread);
		// Render and touch ran on the same thread, so the touch was queued rather than run on the
		// test thread.
		assertSame(renderThread, EngineStandIn.threadOf("touch 0 10.0 20.0"));
	}

	@Test
	public void pauseAndResumeReachTheRendererOnTheRenderThreadAndResumeUnpausesPurchases() throws Exception
	{
		PurchasingManager.reset();
		libActivity.purchaseManager_.start("amazon", "");
		// The asserts below show that both calls ran off the test thread.
		controller_.pause().resume();
		settle();

		assertEquals(Arrays.asList("pause", "resume"), EngineStandIn.calls());
		assertNotNull(EngineStandIn.threadOf("pause"));
		assertNotSame(Thread.currentThread(), EngineStandIn.threadOf("pause"));
		assertNotSame(Thread.currentThread(), EngineStandIn.threadOf("resume"));
		// unpaused after start asks for the user id once.
		assertEquals(1, PurchasingManager.getUserIdRequests());
	}

	@Test
	public void dimmingIsAppliedOnceOnTheUiThread()
	{
		EngineGLSurfaceView view = libActivity.glView_;
		libActivity.setDimUI(true);
		// Nothing changes until the posted Runnable runs on the main looper.
		assertEquals(0, view.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// Dimming with true sets the status-bar-hidden flag.
		assertEquals(View.STATUS_BAR_HIDDEN, view.getSystemUiVisibility());

		// The same value again changes nothing
		view.setSystemUiVisibility(0);
		libActivity.setDimUI(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, view.getSystemUiVisibility());
	}
}
