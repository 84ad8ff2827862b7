package com.melvodor.client.android.util;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * AES-128 in CBC mode with PKCS#7 padding (the door QR code's payload cipher, see QrUtil). The key
 * is the first 16 bytes of the given key; the IV is 16 zero bytes.
 */
public class AES128CBCPKCS7 {

	private static final int BLOCK_SIZE = 16;

	/**
	 * Returns data encrypted with key, or null if data is null or the cipher fails.
	 */
	public byte[] encrypt(byte[] data, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
					new CBCBlockCipher(new AESEngine()), new PKCS7Padding());
			cipher.init(true, new ParametersWithIV(
					new KeyParameter(Arrays.copyOf(key, BLOCK_SIZE)), new byte[BLOCK_SIZE]));
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			len += cipher.doFinal(out, len);
			return Arrays.copyOf(out, len);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
