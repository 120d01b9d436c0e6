package com.scoreloop.client.android.ui;

import android.app.Activity;

/**
 * Stand-in for Scoreloop's achievements screen: a plain activity.
 */
public class AchievementsScreenActivity extends Activity
{
}
