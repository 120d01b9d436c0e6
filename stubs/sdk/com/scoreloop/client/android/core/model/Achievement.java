package com.scoreloop.client.android.core.model;

/**
 * Stand-in for a Scoreloop achievement, which no registry serves: the game's view of one award.
 */
public class Achievement
{
	private final Award award_;

	public Achievement(Award award)
	{
		award_ = award;
	}

	public Award getAward() { return award_; }
}
