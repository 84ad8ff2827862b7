package com.melvodor.client.android.ui.pay;

/**
 * Opens the Triple-DES text the Alipay signing key is kept in (the alipay_private asset, read by
 * AlipayPay). No such key ships with the app, and no decoder for the app's encoded resources is
 * written here: nothing is opened and the answer is always null, meaning "no key". AlipayPay then
 * signs nothing and the payment ends in the code's own unpaid branch.
 */
public class TripleDES {

	public static String decode(String data, String key) {
		return null;
	}
}
