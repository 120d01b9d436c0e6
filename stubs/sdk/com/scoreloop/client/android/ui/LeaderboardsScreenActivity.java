package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Scoreloop's screen of one leaderboard: a plain activity that reads its mode.
 */
public class LeaderboardsScreenActivity extends Activity
{
	private static final String TAG = "LeaderboardsScreenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "mode " + getIntent().getIntExtra("mode", 0));
	}
}
