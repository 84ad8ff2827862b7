package com.melvodor.client.android.entity;

import java.util.List;

/**
 * The member's medals: how many are earned out of how many, and each medal's icons.
 */
public class MedalEntity {
	private int finishNum;
	private int totalNum;
	private List<IconEntity> list;

	public static class IconEntity {
		private int is_finsih;
		private String icon;
		private String grey_icon;
		private String desc;

		public String getDesc() {
			return desc;
		}

		public int getIs_finsih() {
			return is_finsih;
		}

		public String getIcon() {
			return icon;
		}

		public String getGrey_icon() {
			return grey_icon;
		}
	}


	public int getFinishNum() {
		return finishNum;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public List<IconEntity> getList() {
		return list;
	}
}
