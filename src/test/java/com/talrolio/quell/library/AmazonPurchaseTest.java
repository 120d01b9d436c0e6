/*
 * Drives PurchaseManager on the "amazon" store against PurchasingManager, whose static state reset
 * clears before each test, and reads the engine's calls from EngineStandIn. It covers four cases:
 * only the first start picks the store, paid and unpaid purchases, a restore that gathers entitled
 * items, and a failed restore.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.talrolio.quell.engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest extends GameTest
{
	private PurchaseManager purchases_;

	@Before
	public void store()
	{
		PurchasingManager.reset();
		purchases_ = libActivity.purchaseManager_;
	}

	/**
	 * Settles after each purchase, so every purchase's item and finished calls are recorded before
	 * the next one starts.
	 */
	private void buy(String... skus) throws Exception
	{
		for (String sku : skus) {
			purchases_.purchase(sku);
			settle();
		}
	}

	@Test
	public void onlyTheFirstStartCountsAndOnlyThenPurchasesAreSupportedAndTheUserIsAskedFor()
	{
		assertFalse(purchases_.isPurchaseSupported());
		purchases_.unpaused();
		// Before start, unpaused asks for no user id.
		assertEquals(0, PurchasingManager.getUserIdRequests());

		purchases_.start("amazon", "");
		// The second start is ignored. The store stays "amazon", and unpaused asks for the user id
		// once.
		purchases_.start("google", "key");
		assertTrue(purchases_.isPurchaseSupported());
		purchases_.unpaused();
		assertEquals(1, PurchasingManager.getUserIdRequests());
	}

	@Test
	public void aPurchaseEndsWithItsStateThenFinished() throws Exception
	{
		purchases_.start("amazon", "");
		buy("sword");
		PurchasingManager.setPays(true);
		// Buying the same sku twice reports it twice, and each purchase still ends with finished
		// true.
		buy("shield", "shield");
		assertEquals(Arrays.asList("itemState sword false", "finished true", "itemState shield true", "finished true",
				"itemState shield true", "finished true"), EngineStandIn.calls());
	}

	@Test
	public void aRestoreGivesEachEntitledSkuOverAllPagesThenFinished() throws Exception
	{
		purchases_.start("amazon", "");
		PurchasingManager.setPays(true);
		// The subscription is bought but not reported on restore. Only a, b, c and d come back, so
		// four items plus finished makes five calls.
		PurchasingManager.setItemType("monthly", Item.ItemType.SUBSCRIPTION);
		buy("a", "b", "monthly", "c", "d");
		EngineStandIn.reset();

		purchases_.restoreMissingPurchases();
		settle();
		List<String> calls = EngineStandIn.calls();
		assertEquals(5, calls.size());
		// Compared as a set, because the order of items over pages is not fixed. Only finished has
		// to come last.
		assertEquals(new HashSet<String>(Arrays.asList("itemState a true", "itemState b true", "itemState c true",
				"itemState d true")), new HashSet<String>(calls.subList(0, 4)));
		assertEquals("finished true", calls.get(4));
	}

	@Test
	public void aFailedRestoreFinishesFalse() throws Exception
	{
		purchases_.start("amazon", "");
		PurchasingManager.setPays(true);
		buy("a");
		EngineStandIn.reset();

		PurchasingManager.setFailsUpdates(true);
		purchases_.restoreMissingPurchases();
		settle();
		// A failed restore gives no items, only finished false.
		assertEquals(Arrays.asList("finished false"), EngineStandIn.calls());
	}
}
