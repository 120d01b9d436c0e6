package com.scoreloop.client.android.ui;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Scoreloop's manager holder, an online game service that is not rebuilt here.
 */
public final class ScoreloopManagerSingleton
{
	private static final String TAG = "ScoreloopManagerSingleton";
	private static ScoreloopManager manager_;

	/**
	 * secret is ignored here, unlike Scoreloop's init.
	 */
	public static void init(Context context, String secret)
	{
		Log.i(TAG, "init for " + context.getPackageName());
		manager_ = new ScoreloopManager();
	}

	/** null before init and after destroy */
	public static ScoreloopManager get()
	{
		return manager_;
	}

	public static void destroy()
	{
		manager_ = null;
	}
}
