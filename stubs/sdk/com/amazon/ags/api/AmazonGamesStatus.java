package com.amazon.ags.api;

/**
 * Stand-in for the reasons GameCircle gives when it is not ready.
 */
public enum AmazonGamesStatus
{
	CANNOT_BIND,
	CANNOT_AUTHORIZE,
	NOT_AUTHORIZED,
	NOT_AUTHENTICATED
}
