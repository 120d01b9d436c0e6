package com.scoreloop.client.android.core.model;

/**
 * Stand-in for a Scoreloop award, known by its identifier.
 */
public class Award
{
	private final String identifier_;

	public Award(String identifier)
	{
		identifier_ = identifier;
	}

	public String getIdentifier() { return identifier_; }
}
