package com.scoreloop.client.android.core.model;

/**
 * Stand-in for Scoreloop's session of the current user, which holds the user's terms of service.
 */
public class Session
{
	private static final Session currentSession_ = new Session();
	private final TermsOfService termsOfService_ = new TermsOfService();

	public static Session getCurrentSession() { return currentSession_; }

	public TermsOfService getUsersTermsOfService() { return termsOfService_; }
}
