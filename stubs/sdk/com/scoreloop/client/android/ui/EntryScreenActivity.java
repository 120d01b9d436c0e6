package com.scoreloop.client.android.ui;

import android.app.Activity;

/**
 * Stand-in for Scoreloop's leaderboards entry screen: a plain activity.
 */
public class EntryScreenActivity extends Activity
{
}
