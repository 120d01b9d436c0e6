/*
 * Runs the Google billing path against StandInMarket, which the test registers as the service
 * bound for the market's bind intent. start asks for BillingService to be started; the test takes
 * that intent and creates the service itself, which registers the receiver and binds the market.
 * The cases are: support that follows the bind, unpaid and paid purchases, a restore, data signed
 * with a wrong key or carrying an unknown nonce, and unbinding on destroy.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.StandInMarket;
import com.talrolio.quell.engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest extends GameTest
{
	private StandInMarket market_;
	private PurchaseManager purchases_;
	private BillingService service_;

	@Before
	public void market() throws Exception
	{
		market_ = new StandInMarket(activity_.getApplication());
		purchases_ = libActivity.purchaseManager_;
	}

	/** Starts Google billing; the system's part then binds the market and creates BillingService. */
	private void startBilling(String publicKey)
	{
		purchases_.start("google", publicKey);
		bindMarket();
	}

	private void bindMarket()
	{
		// The intent that start asked to start. Robolectric does not create started services, so
		// the test builds BillingService from it.
		Intent started = shadowOf(activity_).getNextStartedService();
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		bind.setPackage("com.android.vending");
		// Registered before create, because BillingService binds in onCreate.
		shadowOf(activity_.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "MarketBillingService"), market_);
		service_ = Robolectric.buildService(BillingService.class, started).create().get();
	}

	@Test
	public void purchasesAreSupportedOnceTheMarketIsBound()
	{
		purchases_.start("google", market_.publicKey());
		// Before the bind, service_ is null, so the support check gets no answer and gives false.
		assertFalse(purchases_.isPurchaseSupported());
		bindMarket();
		assertTrue(purchases_.isPurchaseSupported());
	}

	@Test
	public void anUnpaidPurchaseFinishesFalseAndAPaidOneGivesTheItemThenFinished() throws Exception
	{
		startBilling(market_.publicKey());
		settle();
		purchases_.purchase("sword");
		settle();
		// An unpaid purchase gives only finished false, with no item.
		assertEquals(Arrays.asList("finished false"), EngineStandIn.calls());

		EngineStandIn.reset();
		market_.setPays(true);
		purchases_.purchase("shield");
		settle();
		assertEquals(Arrays.asList("itemState shield true", "finished true"), EngineStandIn.calls());
	}

	@Test
	public void aRestoreGivesTheKeptPurchasesThenFinished() throws Exception
	{
		startBilling(market_.publicKey());
		market_.setPays(true);
		settle();
		purchases_.purchase("sword");
		purchases_.purchase("shield");
		settle();
		EngineStandIn.reset();

		purchases_.restoreMissingPurchases();
		settle();
		// The restore gives the items in the order they were bought, then one finished.
		assertEquals(Arrays.asList("itemState sword true", "itemState shield true", "finished true"), EngineStandIn.calls());
	}

	@Test
	public void dataThatDoesNotVerifyOrCarriesANonceNotSentChangesNothing() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// start gets a freshly made key, so the market's signatures don't verify under it.
		startBilling(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		market_.setPays(true);
		settle();
		// The market signs with its own key, not the one given to start
		purchases_.purchase("sword");
		settle();
		assertEquals(Arrays.asList("finished false"), EngineStandIn.calls());

		EngineStandIn.reset();
		// This data is signed with the matching key, but nonce 42 was never generated, so
		// verifyPurchase refuses it.
		String data = "{\"nonce\":42,\"orders\":[{\"productId\":\"shield\",\"purchaseState\":0}]}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		// Sent as a broadcast, so it reaches BillingService's receiver just as a market broadcast
		// would.
		activity_.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
			.putExtra("inapp_signed_data", data)
			.putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
		settle();
		assertEquals(Arrays.asList("finished false"), EngineStandIn.calls());
	}

	@Test
	public void destroyingTheGameUnbindsAndStopsTheBillingService() throws Exception
	{
		startBilling(market_.publicKey());
		settle();
		controller_.pause().stop().destroy();
		// Destroying the game ends with unbinding and stopSelf, as BillingHelper.stopService does
		// when bound_ is true.
		assertTrue(shadowOf(activity_.getApplication()).getUnboundServiceConnections().contains(service_));
		assertTrue(shadowOf(service_).isStoppedBySelf());
	}
}
