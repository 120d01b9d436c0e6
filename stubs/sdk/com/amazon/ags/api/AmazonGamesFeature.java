package com.amazon.ags.api;

/**
 * Stand-in for the GameCircle features a game asks for.
 */
public enum AmazonGamesFeature
{
	Achievements,
	Leaderboards
}
