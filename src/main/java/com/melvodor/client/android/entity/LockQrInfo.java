package com.melvodor.client.android.entity;

/**
 * The door-lock QR data. The whole response is parsed into it; DataBean is also kept on its own
 * so the QR can be drawn offline.
 */
public class LockQrInfo {
	private DataBean data;

	public static class DataBean {
		private String prefix;
		private String keys;
		private String cut_off_time;
		private String qr_valid_min;
		private String auth_data;
		private int auth_flag;

		public String getPrefix() {
			return prefix;
		}

		public String getKeys() {
			return keys;
		}

		public String getCut_off_time() {
			return cut_off_time;
		}

		public String getQr_valid_min() {
			return qr_valid_min;
		}

		public String getAuth_data() {
			return auth_data;
		}

		public int getAuth_flag() {
			return auth_flag;
		}
	}


	public DataBean getData() {
		return data;
	}
}
