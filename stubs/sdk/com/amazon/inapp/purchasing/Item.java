package com.amazon.inapp.purchasing;

/**
 * Stand-in for an item of Amazon's in-app purchasing SDK: a catalogue entry.
 */
public class Item
{
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	String sku_;
	ItemType itemType_;
	String title_;
	String price_;
	String description_;

	public String getSku() { return sku_; }

	public ItemType getItemType() { return itemType_; }

	public String getTitle() { return title_; }

	public String getPrice() { return price_; }

	public String getDescription() { return description_; }
}
