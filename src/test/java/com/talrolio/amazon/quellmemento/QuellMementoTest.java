/*
 * Checks that QuellMemento starts libActivity in a new task with an empty QUELL_ANDROID_FLAGS
 * extra, both on create and on a new intent. It also checks that a dialog is showing after the
 * first start. Each check takes the next started intent, so the two starts are counted separately.
 */
package com.talrolio.amazon.quellmemento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrolio.quell.library.libActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuellMementoTest
{
	@Test
	public void startsTheGameOnCreateAndOnEveryNewIntentAndShowsTheLicenceRefusal()
	{
		ActivityController<QuellMemento> controller = Robolectric.buildActivity(QuellMemento.class).setup();
		assertStartsGame(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		assertStartsGame(shadowOf(controller.get()).getNextStartedActivity());
	}

	private static void assertStartsGame(Intent intent)
	{
		assertEquals(libActivity.class.getName(), intent.getComponent().getClassName());
		// The mask checks only that NEW_TASK is set, so other flags may also be present.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertEquals("", intent.getStringExtra("QUELL_ANDROID_FLAGS"));
	}
}
