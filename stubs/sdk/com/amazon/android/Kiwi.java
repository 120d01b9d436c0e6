package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Amazon's app-store licence check (Kiwi), which no registry serves. There is no
 * licence server here, so it always refuses: onCreate shows the refusal dialog through the
 * activity's showDialog. Nothing passes it.
 */
public final class Kiwi
{
	private static final String TAG = "Kiwi";
	public static final int REFUSAL_DIALOG_ID = 0x4B495749;

	public static void onCreate(Activity activity, boolean checkLicense)
	{
		Log.i(TAG, "licence refused");
		activity.showDialog(REFUSAL_DIALOG_ID);
	}

	public static Dialog onCreateDialog(Activity activity, int dialogId)
	{
		if (dialogId != REFUSAL_DIALOG_ID)
			return null;
		return new AlertDialog.Builder(activity)
			.setMessage("This copy of the application is not licensed.")
			.setCancelable(false)
			.create();
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public static void onStart(Activity activity) { }

	public static void onResume(Activity activity) { }

	public static void onPause(Activity activity) { }

	public static void onStop(Activity activity) { }

	public static void onDestroy(Activity activity) { }
}
