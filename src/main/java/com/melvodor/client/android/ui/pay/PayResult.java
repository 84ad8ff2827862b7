package com.melvodor.client.android.ui.pay;

import android.text.TextUtils;

/**
 * Alipay's answer to a payment, "resultStatus={9000};memo={...};result={...}", taken apart.
 * resultStatus is "9000" for paid, "8000" for waiting on confirmation, "6001" for cancelled and
 * anything else for failed.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	/**
	 * The text between the braces of key={...}.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length()) {
			return null;
		}
		return content.substring(start + prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
