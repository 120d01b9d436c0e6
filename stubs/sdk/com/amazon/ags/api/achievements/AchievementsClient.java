package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AmazonGamesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GameCircle's achievements client: it keeps the progress sent for each achievement,
 * where 100 means unlocked.
 */
public class AchievementsClient
{
	private final AmazonGamesClient games_;
	public final Map<String, Float> progress_ = new HashMap<String, Float>();

	public AchievementsClient(AmazonGamesClient games)
	{
		games_ = games;
	}

	public void showAchievementsOverlay()
	{
		games_.overlay_ = "achievements";
	}

	/**
	 * Returns nothing here, unlike GameCircle, whose updateProgress returns a response handle.
	 */
	public void updateProgress(String achievementId, float percentComplete)
	{
		progress_.put(achievementId, percentComplete);
	}
}
