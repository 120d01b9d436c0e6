package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AmazonGamesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GameCircle's leaderboards client: it keeps the last score sent to each leaderboard.
 */
public class LeaderboardsClient
{
	private final AmazonGamesClient games_;
	public final Map<String, Long> scores_ = new HashMap<String, Long>();

	public LeaderboardsClient(AmazonGamesClient games)
	{
		games_ = games;
	}

	public void showLeaderboardsOverlay()
	{
		games_.overlay_ = "leaderboards";
	}

	public void showLeaderboardOverlay(String leaderboardId)
	{
		games_.overlay_ = "leaderboard " + leaderboardId;
	}

	/**
	 * Returns nothing here, unlike GameCircle, whose submitScore returns a response handle.
	 */
	public void submitScore(String leaderboardId, long score)
	{
		scores_.put(leaderboardId, score);
	}
}
