package com.talrolio.quell.library;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

/**
 * Routes purchases to Google billing or Amazon in-app purchasing. Native callbacks are always
 * posted through runOnRenderThread, never called directly from a Handler or SDK callback.
 */
public class PurchaseManager 
{
	// **** local classes *********************************************************************************************
	public static enum PurchaseServiceType
	{
		PURCHASE_SERVICE_NONE,
		PURCHASE_SERVICE_GOOGLE,
		PURCHASE_SERVICE_AMAZON
	};
	

	// **** members ***************************************************************************************************
	
	public Handler itemHandler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored unless Google billing is active. The bundle keys must match the
			// ones the sender uses.
			if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
				// Pass the product id to native code to confirm purchase information
				Bundle bundle = msg.getData();
				final String productID = bundle.getString("productid");
				final boolean purchased = bundle.getBoolean("purchased");
				
				activity_.runOnRenderThread(new Runnable() {
				    public void run() {
				    	nativeHandleItemState(productID, purchased);
				    }
				});
			}
		}
	}; 
	
	public Handler transactionHandler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
				// Notify native code all transactions are complete
				Bundle bundle = msg.getData();
				// A missing "success" key reads as false.
				final boolean success = bundle.getBoolean("success"); 
				
				activity_.runOnRenderThread(new Runnable() {
				    public void run() {
				    	nativeFinishedTransaction(success);
				    }
				});
			}
		}
	};
	
	private static final String TAG = "purchaseManager";
	/**
	 * Static and overwritten by each constructor, so it holds the activity passed in most
	 * recently.
	 */
	private static libActivity activity_ = null;
	
	private Context context_;
	private PurchaseManager purchaseManager_;
	private boolean started_;
	private String purchasingProductID_;
	PurchaseServiceType purchaseServiceType_;

	
	// **** initialise ************************************************************************************************
	
	public PurchaseManager(Context context, libActivity thisActivity) {
		super();
		
		activity_ = thisActivity;
		purchaseManager_ = this;
		context_ = context;
		started_ = false;
		purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_NONE;
	}

	
	// **** public methods ********************************************************************************************

	public void start(String serviceID, String publicKey) {
		// Only the first start() takes effect. Later calls, even with another service ID, are
		// ignored.
		if (started_ == false) {
			started_ = true;
			
			// Initialise selected service
			if (serviceID.matches("google")) {
				purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_GOOGLE;
				
				// Configure billing helper and start the billing service
				BillingHelper.setPublicKey(publicKey);
				activity_.startService(new Intent(context_, BillingService.class));
	
				// Set handlers for item and transaction results
				BillingHelper.setItemHandler(itemHandler_);
				BillingHelper.setCompletedHandler(transactionHandler_);
				BillingHelper.setActivity(activity_);
			}
			// Amazon results arrive through the observer, which calls the amazon*Callback methods
			// below.
			if (serviceID.matches("amazon")) {
				purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_AMAZON;
				
				AmazonPurchasingObserver purchasingObserver = new AmazonPurchasingObserver(activity_, this);
				PurchasingManager.registerObserver(purchasingObserver);
			}
		}
	}
	
	
	public void close() {
		// Stop the billing service
		if (started_ && purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			BillingHelper.stopService();
		}
	}
	
	
	public void unpaused() {
		// Request the Amazon user ID when resumed
		if (started_ && purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			// Asks Amazon for the user ID on every resume, which happens only once Amazon has been
			// started.
			PurchasingManager.initiateGetUserIdRequest();
		}
	}
	
		
	/**
	 * Only one product ID is kept. A second purchase before the first returns overwrites it.
	 */
	public void purchase(String itemID) {
		// Store the product ID so there is no reliance on order of return from service
		purchasingProductID_ = itemID;
		
		// Request the billing service to purchase item
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			// Make sure the item can be purchased
			if(BillingHelper.isBillingSupported()) {
				Log.i(TAG, "Trying to purchase " + itemID);
				BillingHelper.requestPurchase(context_, itemID);
			}
			else {
				Log.i(TAG, "Can't purchase on this device");
			} 
		}
		else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			// Ask Amazon to initiate the purchase process
			PurchasingManager.initiatePurchaseRequest(itemID);
		}
	}
	
	
	public void amazonPurchaseCallback(final boolean purchased) {
		// Mimic calls to native methods based on Google callbacks
		activity_.runOnRenderThread(new Runnable() {
		    public void run() {
		    	// purchasingProductID_ is read when the runnable runs, not when it is posted.
		    	nativeHandleItemState(purchasingProductID_, purchased);
		    }
		});
		// Posted after the item state, matching the order Google sends its item and completion
		// messages. It always reports success, even when purchased is false.
		activity_.runOnRenderThread(new Runnable() {
		    public void run() {
		    	nativeFinishedTransaction(true);
		    }
		});
	}
	
	
	public boolean isPurchaseSupported() {
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			// Only available on API 8 or higher
			if(Build.VERSION.SDK_INT >= 8) {
				return BillingHelper.isBillingSupported();
			}
			else {
				return false;
			}
		}
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			// Amazon is always reported as supported. With no service started this returns false.
			return true;
		}
		return false;
	}
	
	
	public void restoreMissingPurchases() {
		// Restore any purchases associated with the user's account and determine
		// if the user has any purchase that has not been delivered to the device.
		// If there are any purchases that have not been delivered, get item information
		// to activate the purchases
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			Log.i(TAG, "Restore missing purchases");
			// Each restore request is sent with a freshly generated nonce.
			BillingHelper.restoreTransactionInformation(BillingSecurity.generateNonce());
		}
		else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			// Ask Amazon to initiate the restore purchase process
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		}
	}

	
	public void amazonRestorePurchaseCallback(final String productID) {
		// Restore the found purchase...
		activity_.runOnRenderThread(new Runnable() {
		    public void run() {
		    	// A restored item is always reported as purchased.
		    	nativeHandleItemState(productID, true);
		    }
		});
	}
 
	
	public void amazonRestoreDoneCallback(final boolean success) {
		// Restore done
		activity_.runOnRenderThread(new Runnable() {
		    public void run() {
		    	nativeFinishedTransaction(success);
		    }
		});
	}
	
	
	// **** native ****************************************************************************************************
	
	private native void nativeHandleItemState(String productID, boolean purchased);
	/**
	 * Both methods are called only from runnables passed to runOnRenderThread.
	 */
	private native void nativeFinishedTransaction(boolean success);
}
