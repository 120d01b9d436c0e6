package com.scoreloop.client.android.core.model;

/**
 * Stand-in for Scoreloop's callback of an asynchronous call: the value, or the exception.
 */
public interface Continuation<T>
{
	void withValue(T value, Exception error);
}
