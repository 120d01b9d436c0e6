package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Scoreloop's manager, an online game service that is not rebuilt here. It keeps
 * what the game sends it: the last score of each mode, whether achievements are loaded, and the
 * awards achieved. The terms of service are asked with a plain accept/decline dialog.
 */
public class ScoreloopManager
{
	private static final String TAG = "ScoreloopManager";

	public final Map<Integer, Double> scores_ = new HashMap<Integer, Double>();
	public final Set<String> achievedAwards_ = new HashSet<String>();
	private boolean achievementsLoaded_ = false;

	public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation)
	{
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean accepted = (which == DialogInterface.BUTTON_POSITIVE);
				Session.getCurrentSession().getUsersTermsOfService().setStatus(
						accepted ? TermsOfService.Status.ACCEPTED : TermsOfService.Status.REJECTED);
				continuation.withValue(accepted, null);
			}
		};
		new AlertDialog.Builder(activity)
			.setMessage("Accept the Scoreloop terms of service?")
			.setPositiveButton("Accept", answer)
			.setNegativeButton("Decline", answer)
			.show();
	}

	/**
	 * Kept only in memory here, unlike Scoreloop, which submits scores online.
	 */
	public void onGamePlayEnded(Double score, Integer mode)
	{
		Log.i(TAG, "score " + score + " in mode " + mode);
		scores_.put(mode, score);
	}

	public boolean hasLoadedAchievements()
	{
		return achievementsLoaded_;
	}

	/**
	 * Completes at once with true here; Scoreloop loads achievements from its server.
	 */
	public void loadAchievements(Continuation<Boolean> continuation)
	{
		achievementsLoaded_ = true;
		continuation.withValue(true, null);
	}

	public Achievement getAchievement(String awardIdentifier)
	{
		if (!achievementsLoaded_)
			throw new IllegalStateException("achievements are not loaded");
		return new Achievement(new Award(awardIdentifier));
	}

	/**
	 * showToast and submitNow are ignored here, unlike Scoreloop, which acts on them.
	 */
	public void achieveAward(String awardIdentifier, boolean showToast, boolean submitNow)
	{
		achievedAwards_.add(awardIdentifier);
	}
}
