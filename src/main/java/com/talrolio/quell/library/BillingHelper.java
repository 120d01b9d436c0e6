/*
 * Drives in-app billing version 1 through the bound market service. requestPurchase and
 * restoreTransactionInformation send their requests through sendTransactionRequest, and the
 * market's later broadcasts come back in through responseCodeReceived, notifyReceived and
 * purchaseStateChanged. All state is static and shared: BillingService fills service_ and
 * billingService_, and the setters fill the key, handlers and activity. The setters must run
 * before any request or broadcast, because sendRequest reads activity_ and send reads the
 * handlers. A notification leads to GET_PURCHASE_INFORMATION with a fresh nonce. The signed answer
 * is checked by BillingSecurity, each order goes to the item handler, any notification ids are
 * confirmed, and then one completed message follows.
 */
package com.talrolio.quell.library;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Client of Google Play's in-app billing service. Requests go to the market through the service
 * that BillingService binds; the market's broadcasts come back through BillingService and end as
 * item messages ("productid", "purchased") and one completed message ("success") for each
 * purchase or restore, on the handlers PurchaseManager sets.
 */
public class BillingHelper
{
	private static final String TAG = "BillingHelper";
	/**
	 * Market response codes. 0 is the only one treated as success. RESULT_ERROR is also what
	 * BillingService uses when a response-code broadcast carries no code.
	 */
	static final int RESULT_OK = 0;
	static final int RESULT_ERROR = 6;

	/**
	 * BillingService.onServiceConnected sets this to the bound interface, and a disconnect or
	 * stopService clears it. While it is null, sendRequest gives null.
	 */
	static IMarketBillingService service_ = null;
	static BillingService billingService_ = null;
	private static String publicKey_;
	private static Handler itemHandler_;
	private static Handler completedHandler_;
	private static Activity activity_;
	/**
	 * Purchase and restore requests the market has taken. A refusal of one of them ends it; an
	 * accepted one ends when its purchase state arrives.
	 */
	private static final HashSet<Long> transactionRequests_ = new HashSet<Long>();

	public static void setPublicKey(String publicKey) { publicKey_ = publicKey; }

	public static void setItemHandler(Handler handler) { itemHandler_ = handler; }

	public static void setCompletedHandler(Handler handler) { completedHandler_ = handler; }

	public static void setActivity(Activity activity) { activity_ = activity; }

	/**
	 * Gives false both when the market answers a non-zero code and when no answer comes at all,
	 * for example before onServiceConnected has set service_.
	 */
	public static boolean isBillingSupported()
	{
		Bundle response = sendRequest("CHECK_BILLING_SUPPORTED", new Bundle());
		return response != null && response.getInt("RESPONSE_CODE") == RESULT_OK;
	}

	/**
	 * Synchronized on the class together with responseCodeReceived. That way the request id is in
	 * transactionRequests_ before a response-code broadcast for it can be handled on another
	 * thread.
	 */
	public static synchronized void requestPurchase(Context context, String itemID)
	{
		Bundle request = new Bundle();
		request.putString("ITEM_ID", itemID);
		Bundle response = sendTransactionRequest("REQUEST_PURCHASE", request);
		// A refused or unsent request has already sent completed(false) inside
		// sendTransactionRequest.
		if (response == null) {
			return;
		}
		// The market's checkout screen
		PendingIntent purchaseIntent = response.getParcelable("PURCHASE_INTENT");
		try {
			// The outcome of the purchase does not come back here; the market reports it later by
			// broadcast. If the screen can't be started, that is only logged, and no completed
			// message is sent from here.
			context.startIntentSender(purchaseIntent.getIntentSender(), new Intent(), 0, 0, 0);
		}
		catch (Exception e) {
			Log.e(TAG, "Can't start the purchase screen", e);
		}
	}

	public static synchronized void restoreTransactionInformation(long nonce)
	{
		Bundle request = new Bundle();
		request.putLong("NONCE", nonce);
		// The response is not read here, because restored purchases arrive later as purchase-state
		// broadcasts. For that data to pass verifyPurchase, nonce must have come from
		// BillingSecurity.generateNonce.
		sendTransactionRequest("RESTORE_TRANSACTIONS", request);
	}

	public static void stopService()
	{
		// Unbinds only when bindService had succeeded. stopSelf runs either way, and service_ is
		// cleared in every case, so later requests give null.
		if (billingService_ != null) {
			if (billingService_.bound_) {
				billingService_.unbindService(billingService_);
			}
			billingService_.stopSelf();
			billingService_ = null;
		}
		service_ = null;
	}

	// **** the market's broadcasts, handed on by BillingService ****

	static synchronized void responseCodeReceived(long requestID, int responseCode)
	{
		Log.i(TAG, "Request " + requestID + " answered " + responseCode);
		// remove gives true only for ids that sendTransactionRequest recorded. Codes for other
		// requests, such as GET_PURCHASE_INFORMATION or CONFIRM_NOTIFICATIONS, are therefore only
		// logged. An accepted request is dropped from the set here without sending any message.
		if (transactionRequests_.remove(requestID) && responseCode != RESULT_OK) {
			completed(false);
		}
	}

	static void notifyReceived(String notificationID)
	{
		Bundle request = new Bundle();
		// The fresh nonce is recorded in BillingSecurity, so the signed answer to this request
		// passes the nonce check exactly once.
		request.putLong("NONCE", BillingSecurity.generateNonce());
		request.putStringArray("NOTIFY_IDS", new String[] { notificationID });
		sendRequest("GET_PURCHASE_INFORMATION", request);
	}

	static void purchaseStateChanged(String signedData, String signature)
	{
		JSONArray orders = BillingSecurity.verifyPurchase(publicKey_, signedData, signature);
		// A bad signature, unreadable data, or a nonce that is unknown or already used all end the
		// purchase or restore as failed.
		if (orders == null) {
			completed(false);
			return;
		}
		ArrayList<String> notifyIDs = new ArrayList<String>();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.optJSONObject(i);
			Bundle bundle = new Bundle();
			bundle.putString("productid", order.optString("productId"));
			// Purchase state 0 is purchased; 1 cancelled and 2 refunded are not
			bundle.putBoolean("purchased", order.optInt("purchaseState", -1) == 0);
			send(itemHandler_, bundle);
			if (order.has("notificationId")) {
				notifyIDs.add(order.optString("notificationId"));
			}
		}
		// A confirmation is sent only when some order carried a notification id. A verified answer
		// with no orders goes straight to completed(true).
		if (!notifyIDs.isEmpty()) {
			Bundle request = new Bundle();
			request.putStringArray("NOTIFY_IDS", notifyIDs.toArray(new String[notifyIDs.size()]));
			sendRequest("CONFIRM_NOTIFICATIONS", request);
		}
		completed(true);
	}

	private static void completed(boolean success)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("success", success);
		send(completedHandler_, bundle);
	}

	private static void send(Handler handler, Bundle bundle)
	{
		// Each message is handled on the handler's own thread. For one answer, the item messages
		// are sent before the completed message.
		Message message = handler.obtainMessage();
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Sends a purchase or restore request and gives the market's response. A request the market
	 * can't take ends now, and gives null.
	 */
	private static Bundle sendTransactionRequest(String method, Bundle request)
	{
		Bundle response = sendRequest(method, request);
		// A missing response and a non-zero code both end the request as failed. Only an accepted
		// request has its REQUEST_ID recorded, for responseCodeReceived to match later.
		if (response == null || response.getInt("RESPONSE_CODE") != RESULT_OK) {
			completed(false);
			return null;
		}
		transactionRequests_.add(response.getLong("REQUEST_ID"));
		return response;
	}

	/**
	 * Sends one request to the bound market. Gives null while the market is not bound or when the
	 * call fails.
	 */
	private static Bundle sendRequest(String method, Bundle request)
	{
		if (service_ == null) {
			Log.w(TAG, "Market billing service is not bound: " + method);
			return null;
		}
		// Every request carries these three keys, and callers add only the extras their method
		// needs. The caller's bundle is changed in place.
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", activity_.getPackageName());
		try {
			return service_.sendBillingRequest(request);
		}
		catch (Exception e) {
			Log.e(TAG, "Billing request " + method + " failed", e);
			return null;
		}
	}
}
