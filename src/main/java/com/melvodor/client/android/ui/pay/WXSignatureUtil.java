/*
 * Looks up the signing certificates of a named installed package and logs the MD5.getMessageDigest
 * result for each one, labelled as the Wechat pay sign. Nothing is returned to the caller. Each
 * failure only prints a message and stops.
 */
package com.melvodor.client.android.ui.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.melvodor.client.android.util.LogUtil;

public class WXSignatureUtil {

	private static final String TAG = "WXSignatureUtil";

	/**
	 * Returns null for a null or empty name, an unknown package, or a null PackageInfo. Otherwise
	 * it returns the package's signatures array.
	 */
	private static Signature[] getRawSignature(Context context,
			String packageName) {
		
		Signature[] signatures = null;
		
		if ((packageName == null) || (packageName.length() == 0)) {
			System.out.println("getSignature, packageName is null");
			return signatures;
		}
		
		PackageManager packageManager = context
				.getPackageManager();
		
		PackageInfo packageInfo;
		
		try {
			// Without GET_SIGNATURES, packageInfo.signatures is null.
			packageInfo = packageManager.getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo == null) {
				System.out.println("info is null, packageName = "
						+ packageName);
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("NameNotFoundException");
			return null;
		}
		
		signatures = packageInfo.signatures;
		
		return signatures;
	}

	public static void getSign(Context context, String packageName) {
		Signature[] signatures = getRawSignature(context, packageName);

		// Both a null result and an empty array end here without logging any digest.
		if ((signatures == null) || (signatures.length == 0)) {
			System.out.println("signs is null");
			return;
		}

		int count = signatures.length;

		for (int j = 0; j < count; j++) {
			// Each certificate is logged on its own line, so a package signed with two
			// certificates produces two digests.
			LogUtil.i(TAG,"Wechat pay sign is:"+MD5.getMessageDigest(signatures[j].toByteArray()));
		}
	}
	

}
