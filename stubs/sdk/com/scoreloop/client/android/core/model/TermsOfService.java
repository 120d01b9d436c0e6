package com.scoreloop.client.android.core.model;

/**
 * Stand-in for Scoreloop's terms of service: whether the user has accepted them.
 */
public class TermsOfService
{
	public enum Status { UNKNOWN, REJECTED, ACCEPTED }

	private Status status_ = Status.UNKNOWN;

	public Status getStatus() { return status_; }

	public void setStatus(Status status) { status_ = status; }
}
