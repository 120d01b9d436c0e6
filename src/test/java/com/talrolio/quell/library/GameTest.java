/*
 * Base for the game tests. Each test gets a created, started and resumed libActivity with empty
 * flags, already settled so its startup work is done. At the end the activity is destroyed, unless
 * the test destroyed it already. settle drains the main looper and then waits for a marker
 * Runnable on the render thread, so all engine work queued before it has run.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrolio.quell.engine.EngineStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts libActivity as QuellMemento starts it, behind the licence check, and clears the engine
 * stand-in's record of the start.
 */
abstract class GameTest
{
	ActivityController<libActivity> controller_;
	libActivity activity_;

	@Before
	public void startGame() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), libActivity.class);
		intent.putExtra("QUELL_ANDROID_FLAGS", "");
		controller_ = Robolectric.buildActivity(libActivity.class, intent).setup();
		activity_ = controller_.get();
		// Settling before reset makes sure the startup calls are recorded before the record is
		// cleared, rather than showing up in the test's calls.
		settle();
		EngineStandIn.reset();
	}

	/** Ends the game, so that nothing it started outlives the test. */
	@After
	public void endGame()
	{
		// Tests such as GooglePurchaseTest destroy the game themselves, so a second destroy is
		// skipped.
		if (!activity_.isDestroyed())
			controller_.pause().stop().destroy();
	}

	/** Runs what the main thread has posted, then waits until the render thread has run its queue. */
	void settle() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		// The render thread runs its queue in order. When this marker runs, everything queued
		// before it has already run.
		activity_.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		// The five-second limit makes a stuck render thread fail the test instead of hanging it.
		assertTrue("render thread", done.await(5, TimeUnit.SECONDS));
	}
}
