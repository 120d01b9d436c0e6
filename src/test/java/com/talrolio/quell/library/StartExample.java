/*
 * The example prints its steps instead of asserting them, so it fails only when something throws.
 * Each step uses the last: the intent the launcher started builds the game activity, and the
 * renderer and input calls then act on that game.
 */
package com.talrolio.quell.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talrolio.amazon.quellmemento.QuellMemento;
import com.talrolio.quell.engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start example (mvn -q test -Dtest=StartExample): Android starts QuellMemento, which starts
 * libActivity; the GL host creates the surface, sizes it and draws a frame; a touch and a key
 * arrive. It prints what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		QuellMemento launcher = Robolectric.buildActivity(QuellMemento.class).setup().get();
		System.out.println("licence dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
		Intent gameIntent = shadowOf(launcher).getNextStartedActivity();
		System.out.println("QuellMemento started: " + gameIntent);
		// The game is built from the very intent QuellMemento started, so it gets whatever extras
		// the launcher put there.
		libActivity game = Robolectric.buildActivity(libActivity.class, gameIntent).setup().get();

		// The GL host's part, on the render thread
		final EngineGLRenderer renderer = libActivity.glView_.GetRenderer();
		final CountDownLatch drawn = new CountDownLatch(1);
		// The surface callbacks run on the render thread, not the test thread: created, then sized
		// to 1280 by 720, then one frame drawn.
		game.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, 1280, 720);
				renderer.onDrawFrame(null);
			}
		});
		// This touch is at 640, 360, the centre of the 720-line surface sized above.
		libActivity.glView_.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 640f, 360f, 0));
		// This runnable is queued after the surface work. If the render thread runs its queue in
		// order, the latch opens only once that work is done.
		game.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				drawn.countDown();
			}
		});
		// await returns false after 5 seconds and that result is ignored, so a stuck render thread
		// only delays the printout.
		drawn.await(5, TimeUnit.SECONDS);
		libActivity.glView_.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));

		// calls() returns a copy, so late engine calls cannot disturb the loop.
		for (String call : EngineStandIn.calls())
			System.out.println("engine got: " + call);
	}
}
