package com.melvodor.client.android.entity;

/**
 * The daily item shown on the door QR screen. The whole response is parsed into it.
 */
public class DailyInfo {
	private Data data;

	public static class Data {
		private String content;
		private String type_name;
		private int type; //1 显示企业名
		private String company_name;

		public String getContent() {
			return content;
		}

		public String getType_name() {
			return type_name;
		}

		public int getType() {
			return type;
		}

		public String getCompany_name() {
			return company_name;
		}
	}


	public Data getData() {
		return data;
	}
}
