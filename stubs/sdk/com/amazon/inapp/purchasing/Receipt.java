package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's receipt of an owned item.
 */
public class Receipt
{
	private final String sku_;
	private final Item.ItemType itemType_;

	Receipt(String sku, Item.ItemType itemType)
	{
		sku_ = sku;
		itemType_ = itemType;
	}

	public String getSku() { return sku_; }

	public Item.ItemType getItemType() { return itemType_; }
}
