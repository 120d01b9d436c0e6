package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's answer to an item data request. The stand-in store is never asked for
 * item data, so it makes none.
 */
public class ItemDataResponse
{
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED, NOT_SUPPORTED }

	String requestId_;
	ItemDataRequestStatus status_;
	Set<String> unavailableSkus_;
	Map<String, Item> itemData_;

	public String getRequestId() { return requestId_; }

	public ItemDataRequestStatus getItemDataRequestStatus() { return status_; }

	public Set<String> getUnavailableSkus() { return unavailableSkus_; }

	public Map<String, Item> getItemData() { return itemData_; }
}
