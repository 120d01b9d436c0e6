/*
 * Exercises AudioSystem's static music, sound and voice players under Robolectric, whose media
 * player and sound pool shadows do the decoding and mixing. Music keeps one player across a pause
 * and a replay. Voice makes a fresh player each time and releases the old one. Sounds load by
 * waiting for the pool's load report. A missing asset makes a play give false and a load give -1.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends GameTest
{
	@Before
	public void decoder()
	{
		// The device decoder's part: every asset decodes as a one second track
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	@Test
	public void musicPlaysPausesResumesTheSameTrackSetsVolumeAndStops()
	{
		assertTrue(AudioSystem.musicPlay("beep.wav", true));
		MediaPlayer player = AudioSystem.mediaPlayer_;
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());

		AudioSystem.musicPause();
		assertFalse(player.isPlaying());
		// Replaying the same track resumes the paused player instead of making a new one.
		assertTrue(AudioSystem.musicPlay("beep.wav", true));
		assertSame(player, AudioSystem.mediaPlayer_);
		assertTrue(player.isPlaying());

		AudioSystem.musicVolume(0.5f);
		// musicVolume gives the value to the player; the left channel is read back to check it.
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		AudioSystem.musicStop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertFalse(AudioSystem.musicPlay("missing.wav", false));
	}

	@Test
	public void soundLoadWaitsOffTheUIThreadForThePoolToReportTheLoadThenPlays() throws Exception
	{
		// -1 marks a failed load, and no wait happens in that case.
		assertEquals(-1, AudioSystem.soundLoad("missing.wav", 1));

		// The engine loads from its own thread and waits while the UI thread has the report to give
		final SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(AudioSystem.sounds_), "listener");
		final int[] loaded = { -1 };
		Thread engine = new Thread() {
			@Override
			public void run() {
				loaded[0] = AudioSystem.soundLoad("beep.wav", 1);
			}
		};
		engine.start();
		// soundLoadPending_ turns true once the engine thread is waiting. The report is given only
		// after that, so the wait itself is tested.
		while (!(Boolean) ReflectionHelpers.getStaticField(AudioSystem.class, "soundLoadPending_"))
			Thread.yield();
		assertTrue(engine.isAlive());
		// Sample id 0 and status 0, which means success, let the waiting load return.
		listener.onLoadComplete(AudioSystem.sounds_, 0, 0);
		engine.join();
		int soundID = loaded[0];

		// A load on the UI thread itself can't wait for that report; a hang is ended after a while
		final AtomicBoolean hung = new AtomicBoolean(false);
		// After 3000 ms the watchdog gives a report, so a hang ends instead of blocking the test;
		// hung records whether that was needed.
		Thread watchdog = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					return;
				}
				hung.set(true);
				listener.onLoadComplete(AudioSystem.sounds_, 0, 0);
			}
		};
		watchdog.start();
		AudioSystem.soundLoad("beep.wav", 1);
		// The interrupt makes the watchdog return without giving a report.
		watchdog.interrupt();
		assertFalse(hung.get());

		assertTrue(AudioSystem.soundPlay(soundID, 0.5f, 1.5f) != 0);
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(AudioSystem.sounds_), "playedSounds");
		// soundPlay's volume goes to both sides, and 1.5 is the rate. Priority and loop are 0.
		assertEquals(new ShadowSoundPool.Playback(soundID, 0.5f, 0.5f, 0, 0, 1.5f), played.get(0));
	}

	@Test
	public void voiceAlwaysRestartsAndStops()
	{
		assertTrue(AudioSystem.voicePlay("beep.wav", false));
		MediaPlayer first = AudioSystem.voicePlayer_;
		assertTrue(AudioSystem.voicePlay("beep.wav", false));
		// voicePlay released the first player, which is now in the END state, and plays a new one.
		assertNotSame(first, AudioSystem.voicePlayer_);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(AudioSystem.voicePlayer_.isPlaying());

		AudioSystem.voiceVolume(0.25f);
		assertEquals(0.25f, shadowOf(AudioSystem.voicePlayer_).getLeftVolume(), 0f);
		AudioSystem.voiceStop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(AudioSystem.voicePlayer_).getState());
		assertFalse(AudioSystem.voicePlay("missing.wav", false));
	}
}
