/*
 * Keeps the values its package-private constructor is given and returns each unchanged, computing
 * nothing.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for Amazon's answer to a purchase-updates request: one page of receipts.
 */
public class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String requestId_;
	private final PurchaseUpdatesRequestStatus status_;
	private final Set<Receipt> receipts_;
	private final Offset offset_;
	private final boolean isMore_;

	PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts,
			Offset offset, boolean isMore)
	{
		requestId_ = requestId;
		status_ = status;
		receipts_ = receipts;
		offset_ = offset;
		isMore_ = isMore;
	}

	public String getRequestId() { return requestId_; }

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return status_; }

	public Set<Receipt> getReceipts() { return receipts_; }

	public Offset getOffset() { return offset_; }

	public boolean isMore() { return isMore_; }
}
