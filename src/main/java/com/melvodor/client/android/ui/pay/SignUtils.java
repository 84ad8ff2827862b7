package com.melvodor.client.android.ui.pay;

import android.util.Base64;

import com.melvodor.client.android.util.LogUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs an Alipay order string with the merchant's RSA private key (SHA1withRSA), as Alipay's
 * mobile pay asks.
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * The Base64 signature of content. privateKey is the Base64 PKCS#8 key; with no key, or one
	 * that can't be read, nothing is signed and the answer is "" (Alipay then refuses the order).
	 */
	public static String sign(String content, String privateKey) {
		if (privateKey == null || privateKey.length() == 0) {
			LogUtil.e("SignUtils", "no Alipay private key, order left unsigned");
			return "";
		}
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e("SignUtils", "Alipay order not signed: " + e.getMessage());
			return "";
		}
	}
}
