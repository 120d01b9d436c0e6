/*
 * Makes random nonces and remembers each one, then checks the signed purchase data against them.
 * The SHA1withRSA signature must verify under the given public key, and the data's nonce must be
 * one that was remembered. That nonce is then forgotten, so the same data can't pass twice. Both
 * methods lock the class, so only one thread at a time changes the nonce set.
 */
package com.talrolio.quell.library;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

/**
 * Nonces for the market's requests, and the check of the purchase state that the market signs.
 */
public class BillingSecurity
{
	private static final String TAG = "BillingSecurity";
	private static final SecureRandom random_ = new SecureRandom();
	/**
	 * Nonces sent and not yet answered. Each one is taken back by the one answer that carries it.
	 */
	private static final HashSet<Long> knownNonces_ = new HashSet<Long>();

	public static synchronized long generateNonce()
	{
		long nonce = random_.nextLong();
		knownNonces_.add(nonce);
		return nonce;
	}

	/**
	 * Gives the orders of the signed data, or null when the signature does not verify with the
	 * base64 X.509 public key, or the nonce is not one this client sent.
	 */
	public static synchronized JSONArray verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.w(TAG, "Signature does not verify");
				return null;
			}
			JSONObject data = new JSONObject(signedData);
			// remove both checks and consumes the nonce. A second delivery of the same signed data
			// gives null here. So does data whose nonce was never generated, such as 42.
			if (!knownNonces_.remove(data.getLong("nonce"))) {
				Log.w(TAG, "Nonce was not sent by this client");
				return null;
			}
			// A verified answer with no "orders" gives an empty array, so the caller still reports
			// success with no items.
			return data.optJSONArray("orders") != null ? data.optJSONArray("orders") : new JSONArray();
		}
		catch (Exception e) {
			// A key, signature or data that can't be read verifies nothing
			Log.w(TAG, "Can't verify purchase data", e);
			return null;
		}
	}
}
