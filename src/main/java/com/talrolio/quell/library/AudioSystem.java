/*
 * Plays game audio from the app's assets through three channels: one MediaPlayer for music, a
 * second for voice, and a shared SoundPool of up to 32 streams for short sounds. Everything lives
 * in static fields set by the constructor, so one AudioSystem must be built before any static
 * method is used. Music keeps its own started and paused flags, so playing the current track again
 * resumes it instead of restarting it. Voice is stopped and replaced on every play. Sound loads
 * block until the pool's completion callback clears a shared pending flag, except on the main
 * thread.
 */
package com.talrolio.quell.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Looper;

import java.io.IOException;

public class AudioSystem {
	
	private static final String TAG = "audioSystem";
	private static libActivity activity_;
	/**
	 * Sound IDs from soundLoad and stream IDs from soundPlay are both handles into this one pool.
	 */
	public static SoundPool sounds_;
	public static MediaPlayer mediaPlayer_ = null;
	public static MediaPlayer voicePlayer_ = null; 
	public static String currentMusic_;
	public static boolean musicStarted_ = false;
	public static boolean musicPaused_ = false;
	private static volatile boolean soundLoadPending_;
	/**
	 * The completion listener writes this before it clears the volatile soundLoadPending_. Reading
	 * the pending flag first therefore makes this value visible to the waiting thread.
	 */
	private static boolean soundLoadSuccess_;
	 
	public AudioSystem(Context context, libActivity activity)
	{
		 activity_ = activity;
		 soundLoadPending_ = false;
		 activity_.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		 // Allows 32 simultaneous streams on the music stream type, with 0 as the quality
		 // argument.
		 sounds_ = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
		 sounds_.setOnLoadCompleteListener(new OnLoadCompleteListener()
		 {
		     public void onLoadComplete(SoundPool soundPool, int soundID, int status)
		     {
		      // Status 0 means the sample loaded.
		      if(status == 0)
		      {
		    	  soundLoadSuccess_ = true;
		      }
		      else
		      {
		    	  soundLoadSuccess_ = false;
		      }
		      // Cleared last, so the waiting thread reads this load's result.
		      soundLoadPending_ = false;
		         
		     }
		 });
	}
	
	/*
	 *  Music methods
	 *  
	 */
	
	public static boolean musicPlay(String fileName, boolean loop)
	{
		boolean success = false;		
		AssetManager am = activity_.getAssets();
		
		try
		{
		
			// Asking for the track that is already started resumes it if it is paused and
			// otherwise leaves it playing where it is. In that case the loop argument is ignored.
			if(musicStarted_ && currentMusic_.equals(fileName))
			{
				musicResume();
				success = true;
			}
			else
			{			
				// The old player is stopped and released before a new one is created for the new
				// file.
				musicStop();			
				if(mediaPlayer_ != null)				
				{
					mediaPlayer_.release();
					mediaPlayer_ = null;
				}
				// currentMusic_ is set before the file opens. A failed open therefore leaves it
				// naming the new file while musicStarted_ is false, and the next call with that
				// name builds a player again.
				currentMusic_ = fileName;
				AssetFileDescriptor afd = am.openFd(fileName);
				mediaPlayer_ = new MediaPlayer();
				mediaPlayer_.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), 
						afd.getLength());
				afd.close();
				mediaPlayer_.setLooping(loop);
				mediaPlayer_.prepare();
				mediaPlayer_.start();
				musicStarted_ = true;
				musicPaused_ = false;
				success = true;
			}			
		} catch(IOException e) { }

		
		// This is false when the asset cannot be opened or preparing throws an IOException. Any
		// earlier track has already been stopped by then.
		return success;
	}
	
	public static void musicPause()
	{
		if((musicStarted_) && (!musicPaused_) && (mediaPlayer_ != null))
			{
				mediaPlayer_.pause();
				musicPaused_ = true;
			}	
	}
	
	public static void musicResume()
	{
		if((musicStarted_) && (musicPaused_) && (mediaPlayer_ != null) )
		{
			mediaPlayer_.start();
			musicPaused_ = false;
		}
	}

	public static void musicStop()
	{
		if(mediaPlayer_ != null)
		{
			musicVolume(0.0f);		
			mediaPlayer_.stop();
		}
		// The flag is cleared even when there is no player, so the next musicPlay always builds a
		// fresh player.
		musicStarted_ = false;
	}
	
	public static void musicVolume(float volume)
	{
		if(mediaPlayer_ != null)
		{
			mediaPlayer_.setVolume(volume, volume);
		}
	}
	
	/*
	 *  Sound methods
	 *  
	 */
	
	public static int soundLoad(String fileName, int priority)
	{
		// Stays -1 when the file cannot be opened, and becomes -1 when the sample fails to load.
		int soundID = -1;	
		AssetManager am = activity_.getAssets();
		try
		{
			AssetFileDescriptor afd = am.openFd(fileName);
			// The flag is set only after the file has opened, so an asset that cannot be opened
			// returns -1 without waiting.
			soundLoadPending_ = true;
			soundID = sounds_.load(afd.getFileDescriptor(), afd.getStartOffset(), 
					afd.getLength(), priority);			
			// The pool keeps its own copy of the descriptor.
			afd.close();
			
			// Wait for the load-complete callback. The pool delivers it on the UI thread, so a
			// load made there returns at once and keeps the pool's ID.
			while(soundLoadPending_ && Looper.myLooper() != Looper.getMainLooper())
			{
				// Do nothing
			}
			// A load that is still pending keeps the pool's ID. Only a completed load that
			// reported failure replaces the ID with -1.
			if(!soundLoadPending_ && !soundLoadSuccess_)
			{
				soundID = -1;
			}
		} catch(IOException e) { }
		
		return soundID;
	}
	
	public static void soundUnload(int soundID)
	{
		sounds_.unload(soundID);
	}
	
	public static int soundPlay(int soundID, float volume, float pitch)
	{
		// Both channels get the same volume, with priority 0, no looping and pitch as the playback
		// rate. The stream ID returned is 0 when the pool could not play the sound.
		int streamID = sounds_.play(soundID, volume, volume, 0, 0, pitch);
		return streamID;
	}
	
	public static void soundStop(int streamID)
	{
		// A stream ID of 0 is the failure value from soundPlay, so it is skipped.
		if(streamID != 0)
			sounds_.stop(streamID);
	}
	
	public static void soundVolume(int streamID, float volume)
	{		
		if(streamID != 0)
			sounds_.setVolume(streamID, volume, volume);
	}
	/*
	 *  Voice methods
	 *  
	 */
	
	public static boolean voicePlay(String fileName, boolean loop)
	{
		boolean success = false;		
		AssetManager am = activity_.getAssets();
		
		try
		{				
			// Unlike music, the current voice clip is always stopped and replaced, even when the
			// same file is asked for again.
			voiceStop();			
			if(voicePlayer_ != null)				
			{
				voicePlayer_.release();
				voicePlayer_ = null;
			}

			AssetFileDescriptor afd = am.openFd(fileName);
			voicePlayer_ = new MediaPlayer();
			voicePlayer_.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), 
					afd.getLength());
			afd.close();			
			voicePlayer_.setLooping(loop);
			voicePlayer_.prepare();
			voicePlayer_.start();
			success = true;						
		} catch(IOException e) { }
		
		return success;
	}

	public static void voiceStop()
	{
		if(voicePlayer_ != null)
		{
			voiceVolume(0.0f);		
			voicePlayer_.stop();
		}
	}	

	public static void voiceVolume(float volume)
	{
		if(voicePlayer_ != null)
		{
			voicePlayer_.setVolume(volume, volume);
		}
	}

	/*
	 *  Video methods
	 *  
	 */
	  
	public static boolean videoPlay(String fileName)
	{
		AssetManager am = activity_.getAssets();
		
		return false;
	}
}
