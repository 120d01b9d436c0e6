package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import java.util.EnumSet;

/**
 * Stand-in for Amazon GameCircle's client, an online game service that is not rebuilt here. It is
 * always ready, reports that on the main thread, and keeps what the game sends it: scores and
 * progress in its two clients, and the overlay it shows in overlay_.
 */
public class AmazonGamesClient implements AmazonGames
{
	private static final String TAG = "AmazonGamesClient";
	private static AmazonGamesClient instance_;

	/** "" until an overlay shows: "leaderboards", "leaderboard <id>" or "achievements" */
	public String overlay_ = "";
	private final LeaderboardsClient leaderboardsClient_ = new LeaderboardsClient(this);
	private final AchievementsClient achievementsClient_ = new AchievementsClient(this);

	public static AmazonGamesClient initialize(Application application, final AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features)
	{
		Log.i(TAG, "initialize " + features);
		instance_ = new AmazonGamesClient();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceReady();
			}
		});
		return instance_;
	}

	public static AmazonGamesClient getInstance()
	{
		return instance_;
	}

	@Override
	public LeaderboardsClient getLeaderboardsClient()
	{
		return leaderboardsClient_;
	}

	@Override
	public AchievementsClient getAchievementsClient()
	{
		return achievementsClient_;
	}
}
