package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Amazon's in-app purchasing SDK and the store behind it, which no registry serves.
 * It keeps the owned receipts itself and answers the registered observer on the main thread, as
 * the store app does. It answers unpaid: a purchase fails unless a test's own call to setPays made
 * it pay.
 */
public final class PurchasingManager
{
	private static final String TAG = "PurchasingManager";
	/** Receipts in one purchase-updates answer */
	static final int PAGE_SIZE = 2;

	private static BasePurchasingObserver observer_;
	private static final List<Receipt> owned_ = new ArrayList<Receipt>();
	private static final Map<String, Item.ItemType> itemTypes_ = new HashMap<String, Item.ItemType>();
	private static boolean pays_ = false;
	private static boolean failsUpdates_ = false;
	private static int requests_ = 0;
	private static int userIdRequests_ = 0;

	/**
	 * Only stores the observer and never calls onSdkAvailable, unlike the SDK, which reports
	 * availability to a newly registered observer.
	 */
	public static synchronized void registerObserver(BasePurchasingObserver observer)
	{
		observer_ = observer;
	}

	public static synchronized String initiateGetUserIdRequest()
	{
		// Counts the request and returns an id but never answers, unlike the SDK, which sends the
		// observer a user id response.
		userIdRequests_++;
		return nextRequestId();
	}

	public static synchronized String initiatePurchaseRequest(String sku)
	{
		final PurchaseResponse.PurchaseRequestStatus status;
		// Any owned receipt gives ALREADY_ENTITLED, consumables included. In the SDK, a consumable
		// can be bought again.
		if (owns(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		}
		else if (pays_) {
			Item.ItemType itemType = itemTypes_.get(sku);
			owned_.add(new Receipt(sku, itemType != null ? itemType : Item.ItemType.ENTITLED));
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
		}
		else {
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
		Log.i(TAG, "purchase " + sku + ": " + status);
		answer(new Runnable() {
			@Override
			public void run() {
				observer_.onPurchaseResponse(new PurchaseResponse(status));
			}
		});
		return nextRequestId();
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset)
	{
		String requestId = nextRequestId();
		final PurchaseUpdatesResponse response;
		if (failsUpdates_) {
			response = new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
					new HashSet<Receipt>(), offset, false);
		}
		else {
			int end = Math.min(offset.position_ + PAGE_SIZE, owned_.size());
			response = new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
					new HashSet<Receipt>(owned_.subList(offset.position_, end)), new Offset(end), end < owned_.size());
		}
		answer(new Runnable() {
			@Override
			public void run() {
				observer_.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}

	// **** test calls: only a test changes what the store does ****

	public static synchronized void setPays(boolean pays) { pays_ = pays; }

	public static synchronized void setFailsUpdates(boolean failsUpdates) { failsUpdates_ = failsUpdates; }

	public static synchronized void setItemType(String sku, Item.ItemType itemType) { itemTypes_.put(sku, itemType); }

	public static synchronized int getUserIdRequests() { return userIdRequests_; }

	/** A new store: nothing owned, unpaid, no observer. */
	public static synchronized void reset()
	{
		observer_ = null;
		owned_.clear();
		itemTypes_.clear();
		pays_ = false;
		failsUpdates_ = false;
		userIdRequests_ = 0;
	}

	private static boolean owns(String sku)
	{
		for (Receipt receipt : owned_) {
			if (receipt.getSku().equals(sku))
				return true;
		}
		return false;
	}

	private static String nextRequestId()
	{
		return Integer.toString(++requests_);
	}

	private static void answer(Runnable response)
	{
		new Handler(Looper.getMainLooper()).post(response);
	}
}
