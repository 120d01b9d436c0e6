package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for the observer base class of Amazon's in-app purchasing SDK, which no registry
 * serves. PurchasingManager calls these on the main thread.
 */
public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context context) { }

	/**
	 * There is no onGetUserIdResponse here, unlike the SDK's observer.
	 */
	public void onSdkAvailable(boolean isTestMode) { }

	public void onItemDataResponse(ItemDataResponse itemDataResponse) { }

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) { }

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) { }
}
