package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's answer to a purchase request.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final PurchaseRequestStatus status_;

	/**
	 * Carries only a status here, unlike the SDK's response, which also gives a request id, user
	 * id and receipt.
	 */
	PurchaseResponse(PurchaseRequestStatus status) { status_ = status; }

	public PurchaseRequestStatus getPurchaseRequestStatus() { return status_; }
}
