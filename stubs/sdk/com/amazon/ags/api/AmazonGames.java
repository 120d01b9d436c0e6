package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

/**
 * Stand-in for Amazon GameCircle's service handle, which no registry serves.
 */
public interface AmazonGames
{
	LeaderboardsClient getLeaderboardsClient();

	AchievementsClient getAchievementsClient();
}
