package com.melvodor.client.android.entity;

/**
 * The sign-in answer; only its token is read.
 */
public class FJUserInfo {
	private Data data;

	public static class Data {
		private String token;

		public String getToken() {
			return token;
		}
	}


	public Data getData() {
		return data;
	}
}
