package com.amazon.ags.api;

/**
 * Stand-in for Amazon GameCircle's start callback.
 */
public interface AmazonGamesCallback
{
	void onServiceReady();

	void onServiceNotReady(AmazonGamesStatus reason);
}
