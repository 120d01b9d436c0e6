/*
 * On create, reads the launch flags, builds the managers and then the GL view; the view's renderer
 * hands the flags to the engine once a surface exists. Lifecycle calls are passed on: pause and
 * resume to the view, resume also to the purchase manager, and destroy closes purchases and online
 * services. The managers and the view are static fields, so a newer instance replaces what an
 * older one set.
 */
package com.talrolio.quell.library;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Game activity. It loads the engine, shows the GL view and creates the input, audio, purchase and
 * online managers. They are kept in static fields, where the engine reaches them.
 */
public class libActivity extends Activity
{
	private static final String TAG = "quellActivity";

	public static InputManager inputManager_;
	public static AudioSystem audioSystem_;
	public static PurchaseManager purchaseManager_;
	public static OnlineManager onlineManager_;
	static EngineGLSurfaceView glView_;
	/**
	 * The QUELL_ANDROID_FLAGS extra of the starting intent. The renderer hands it to the engine
	 * when the surface is created.
	 */
	String androidFlags_;

	static {
		// The library loads before any instance exists, so the renderer's native methods can be
		// linked on their first call from the GL thread.
		System.loadLibrary("quell");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Null when the starting intent lacks the extra. The value is later passed to nativeInit
		// as it is.
		androidFlags_ = getIntent().getStringExtra("QUELL_ANDROID_FLAGS");
		Log.i(TAG, "QUELL_ANDROID_FLAGS: " + androidFlags_);

		// The view reads inputManager_ for keys, so it is made first
		inputManager_ = new InputManager(this, this);
		audioSystem_ = new AudioSystem(this, this);
		purchaseManager_ = new PurchaseManager(this, this);
		onlineManager_ = new OnlineManager(this, this);
		glView_ = new EngineGLSurfaceView(this, this);
		setContentView(glView_);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		glView_.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		glView_.onResume();
		// Runs on every resume, including the first one after onCreate.
		purchaseManager_.unpaused();
	}

	@Override
	protected void onDestroy()
	{
		purchaseManager_.close();
		onlineManager_.close();
		super.onDestroy();
	}

	/**
	 * Queues work on the GL thread, where the engine runs.
	 */
	public void runOnRenderThread(Runnable runnable)
	{
		glView_.queueEvent(runnable);
	}

	/**
	 * Called by the engine from its own thread. The view records the change and updateUI applies
	 * it on the UI thread.
	 */
	public static void setDimUI(boolean dimUI)
	{
		glView_.setDimUI(dimUI);
		// post needs glView_, so setDimUI works only after onCreate has set it.
		glView_.post(new Runnable() {
			@Override
			public void run() {
				glView_.updateUI();
			}
		});
	}
}
