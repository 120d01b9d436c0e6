package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's purchase-updates offset: the position in the store's list of receipts
 * where the next page starts.
 */
public final class Offset
{
	public static final Offset BEGINNING = new Offset(0);

	final int position_;

	Offset(int position) { position_ = position; }

	@Override
	public String toString() { return Integer.toString(position_); }
}
