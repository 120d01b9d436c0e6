package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play market behind IMarketBillingService, a billing service that is not
 * rebuilt here. Billing is supported. Its checkout is the PURCHASE_INTENT that the app starts: it
 * answers unpaid, the user cancelling, unless a test's own call to setPays made it pay; then it
 * keeps the purchase, notifies the app and sends the purchase state signed with its own key pair,
 * whose public key publicKey() gives. A restore sends the kept purchases signed. Its answers reach
 * the app as the market's broadcasts.
 */
public class StandInMarket extends IMarketBillingService.Stub
{
	private static final String TAG = "StandInMarket";
	private static final String ACTION_CHECKOUT = "com.android.vending.billing.stand_in.CHECKOUT";
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context context_;
	private final KeyPair keys_;
	private final List<JSONObject> kept_ = new ArrayList<JSONObject>();
	private boolean pays_ = false;
	private long requests_ = 0;

	private final BroadcastReceiver checkout_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long requestID = intent.getLongExtra("request_id", 0);
			if (!pays_) {
				respond(requestID, RESULT_USER_CANCELED);
				return;
			}
			String notificationID = "notification-" + requestID;
			Map<String, Object> order = new HashMap<String, Object>();
			order.put("notificationId", notificationID);
			order.put("orderId", "order-" + requestID);
			order.put("packageName", context_.getPackageName());
			order.put("productId", intent.getStringExtra("item_id"));
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", 0);
			kept_.add(new JSONObject(order));
			respond(requestID, RESULT_OK);
			broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationID));
		}
	};

	public StandInMarket(Context context) throws Exception
	{
		context_ = context;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys_ = generator.generateKeyPair();
		context_.registerReceiver(checkout_, new IntentFilter(ACTION_CHECKOUT), Context.RECEIVER_EXPORTED);
	}

	/** The public key, base64 X.509, as the developer console gives it. */
	public String publicKey()
	{
		return Base64.encodeToString(keys_.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** Test call: from now on the user pays at checkout. */
	public void setPays(boolean pays)
	{
		pays_ = pays;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request)
	{
		String method = request.getString("BILLING_REQUEST");
		long requestID = ++requests_;
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestID);
		Log.i(TAG, method + " as request " + requestID);
		if ("REQUEST_PURCHASE".equals(method)) {
			Intent checkout = new Intent(ACTION_CHECKOUT).setPackage(context_.getPackageName())
				.putExtra("request_id", requestID).putExtra("item_id", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(context_, (int) requestID, checkout,
					PendingIntent.FLAG_IMMUTABLE));
		}
		else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			List<String> notifyIDs = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : kept_) {
				if (notifyIDs.contains(order.optString("notificationId")))
					orders.add(order);
			}
			sendPurchaseState(request.getLong("NONCE"), orders);
			respond(requestID, RESULT_OK);
		}
		else if ("RESTORE_TRANSACTIONS".equals(method)) {
			sendPurchaseState(request.getLong("NONCE"), kept_);
			respond(requestID, RESULT_OK);
		}
		else if (!"CHECK_BILLING_SUPPORTED".equals(method) && !"CONFIRM_NOTIFICATIONS".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	private void sendPurchaseState(long nonce, List<JSONObject> orders)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("nonce", nonce);
		data.put("orders", new JSONArray(orders));
		String signedData = new JSONObject(data).toString();
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys_.getPrivate());
			signer.update(signedData.getBytes("UTF-8"));
			broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", signedData)
				.putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void respond(long requestID, int responseCode)
	{
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
			.putExtra("request_id", requestID).putExtra("response_code", responseCode));
	}

	private void broadcast(Intent intent)
	{
		context_.sendBroadcast(intent.setPackage(context_.getPackageName()));
	}
}
