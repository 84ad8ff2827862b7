package com.melvodor.client.android.sdks.faceid;

import android.util.Base64;

import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the "hmac_sha1" sign the face ID SDKs are initialised with.
 */
class GenerateSign {

    /**
     * raw = "a={apiKey}&b={expireTime}&c={currentTime}&d={random}", both times in seconds; the sign
     * is Base64(HMAC-SHA1(secret, raw) followed by raw).
     */
    static String appSign(String apiKey, String secret, long currentTime, long expireTime) throws Exception {
        int random = Math.abs(new Random().nextInt());
        String raw = "a=" + apiKey + "&b=" + expireTime + "&c=" + currentTime + "&d=" + random;

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
        byte[] hmac = mac.doFinal(raw.getBytes("UTF-8"));
        byte[] rawBytes = raw.getBytes("UTF-8");

        byte[] signBytes = new byte[hmac.length + rawBytes.length];
        System.arraycopy(hmac, 0, signBytes, 0, hmac.length);
        System.arraycopy(rawBytes, 0, signBytes, hmac.length, rawBytes.length);
        return Base64.encodeToString(signBytes, Base64.NO_WRAP);
    }
}
