/*
 * In onCreate, registers one receiver for the market's three billing broadcasts and binds the
 * market's billing service by explicit package. The connection callbacks then set or clear
 * BillingHelper.service_. Each broadcast becomes a plain call on BillingHelper, which does its
 * work on the receiver's thread. onDestroy removes the receiver. Unbinding is left to
 * BillingHelper.stopService, which checks bound_.
 */
package com.talrolio.quell.library;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

/**
 * Binds Google Play's billing service for BillingHelper, and hands the market's broadcasts to
 * BillingHelper. BillingHelper.stopService unbinds and stops it.
 */
public class BillingService extends Service implements ServiceConnection
{
	private static final String TAG = "BillingService";
	static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	/**
	 * True only when bindService accepted the bind. stopService unbinds only in that case.
	 */
	boolean bound_ = false;

	private final BroadcastReceiver marketReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_NOTIFY.equals(action)) {
				BillingHelper.notifyReceived(intent.getStringExtra("notification_id"));
			}
			else if (ACTION_RESPONSE_CODE.equals(action)) {
				// A missing request id gives -1 and a missing code gives RESULT_ERROR, so an
				// incomplete broadcast never counts as success.
				BillingHelper.responseCodeReceived(intent.getLongExtra("request_id", -1),
						intent.getIntExtra("response_code", BillingHelper.RESULT_ERROR));
			}
			else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				BillingHelper.purchaseStateChanged(intent.getStringExtra("inapp_signed_data"),
						intent.getStringExtra("inapp_signature"));
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		IntentFilter filter = new IntentFilter(ACTION_NOTIFY);
		filter.addAction(ACTION_RESPONSE_CODE);
		filter.addAction(ACTION_PURCHASE_STATE_CHANGED);
		// The market is another app, so from API 33 the receiver is registered as exported
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(marketReceiver_, filter, Context.RECEIVER_EXPORTED);
		}
		else {
			registerReceiver(marketReceiver_, filter);
		}
		Intent bindIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		// From API 21 Android refuses implicit intents for bindService. Setting the package makes
		// this intent explicit.
		bindIntent.setPackage("com.android.vending");
		bound_ = bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
		if (!bound_) {
			Log.w(TAG, "Could not bind to the market billing service");
		}
		// Published even when the bind failed, so stopService can still stop this service.
		BillingHelper.billingService_ = this;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Gives no binder, so no client can bind to this service.
		return null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Log.i(TAG, "Market billing service connected");
		BillingHelper.service_ = IMarketBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Log.i(TAG, "Market billing service disconnected");
		// Requests made after this give null until the market connects again.
		BillingHelper.service_ = null;
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(marketReceiver_);
		super.onDestroy();
	}
}
