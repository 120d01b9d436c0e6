/*
 * Receives callbacks from the in-app purchasing library and turns them into calls on a
 * PurchaseManager. Item data responses are only logged. Each purchase response becomes one
 * amazonPurchaseCallback with a success flag. Purchase update responses report each entitled
 * receipt's SKU through amazonRestorePurchaseCallback, request the next page while more remain,
 * and finish with amazonRestoreDoneCallback. The activity and the manager are held in static
 * fields, so building a second observer sends every later callback to the newest manager.
 */
package com.talrolio.quell.library;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;

public class AmazonPurchasingObserver extends BasePurchasingObserver {

	private static final String TAG = "AmazonPurchasingObserver";
	private static libActivity activity_;
	private static PurchaseManager gamePurchaseManager_;
	
	public AmazonPurchasingObserver(libActivity thisActivity, PurchaseManager gamePurchaseManager) {
		super(thisActivity);
		activity_ = thisActivity;
		gamePurchaseManager_ = gamePurchaseManager;
	}
	
	@Override
	public void onSdkAvailable(final boolean isTestMode) {
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isTestMode);
	}
	  
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		
		Log.v(TAG, "onItemDataResponse recieved");
	    final ItemDataResponse.ItemDataRequestStatus status = itemDataResponse.getItemDataRequestStatus();
	    Log.v( TAG,"ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus() );
	    Log.v( TAG,"ItemDataRequestId" + itemDataResponse.getRequestId()); 
	    
	    // SUCCESSFUL_WITH_UNAVAILABLE_SKUS logs the unavailable SKUs and then shares the
	    // SUCCESSFUL branch. FAILED and NOT_SUPPORTED log nothing beyond the status lines above.
	    switch(status) {
	    case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	      for(final String s : itemDataResponse.getUnavailableSkus()) {
	    	  Log.v( TAG, "Unavailable SKU:" + s);
	      }
	      // Falls through to log the available items as well
	    case SUCCESSFUL:
	    	 // Log the returned item data
	        final Map<String, Item> items = itemDataResponse.getItemData();

	        for(final String key : items.keySet()) {
	          final Item item = items.get(key);
	          Log.v(TAG,String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", item.getTitle(), item.getItemType(),
	        	              item.getSku(), item.getPrice(), item.getDescription()));                         
	        }
	        break;
	    case FAILED:
	    	break;
	    case NOT_SUPPORTED:
	      break;
	    }
	}
	  
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		
		 Log.v(TAG, "onPurchaseResponse recieved");
		 Log.v( TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		 boolean success = false;
		 switch(purchaseResponse.getPurchaseRequestStatus()) {
		    case SUCCESSFUL:
				success = true;
		    // ALREADY_ENTITLED counts as success, so buying an item that is already owned reports
		    // true. SUCCESSFUL falls into this case as well.
		    case ALREADY_ENTITLED:
		      success = true;
		      break;
		    case FAILED:
		      Log.v(TAG, "Failed purchase for request");
		      break;
		    case INVALID_SKU:
		      Log.v(TAG, "Couldn't find item in store");
		      break;
		    }
		 
		 gamePurchaseManager_.amazonPurchaseCallback(success);
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
	    Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
	    Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
	    Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
	    
	    // A failed page ends the restore with false. Receipts from earlier successful pages have
	    // already been reported by then.
	    if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED)
	    {
	    	gamePurchaseManager_.amazonRestoreDoneCallback(false);
	    }
	    else
	    {
		    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
		        // Only entitled receipts are restored. Other item types in the page are skipped.
		        if (receipt.getItemType() == Item.ItemType.ENTITLED) {
		          gamePurchaseManager_.amazonRestorePurchaseCallback(receipt.getSku());
		        }
		      }
		    final Offset newOffset = purchaseUpdatesResponse.getOffset();
		    // Each further page comes back through this same method with the new offset. A restore
		    // spanning three pages therefore gives receipt callbacks from all three and a single
		    // done(true) after the last one.
		    if (purchaseUpdatesResponse.isMore()) {
		      Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
		      PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
		    } else {
		    	gamePurchaseManager_.amazonRestoreDoneCallback(true);
		    }
	    }
	}

}
