/*
 * Describes one selectable time slot: a start value, start and end durations as ints, the text
 * shown for it, and flags for whether it is selected and enabled. Nothing here checks that the
 * values agree with each other or that the durations are ordered.
 */
package com.melvodor.client.android.entity;

public class TimeEntity {
	private int start;
	private int startDur;
	private int endDur;
	private String showText;
	private boolean isSelect;
	private boolean enable;
	
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public String getShowText() {
		return showText;
	}
	public void setShowText(String showText) {
		this.showText = showText;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public int getStartDur() {
		return startDur;
	}
	public void setStartDur(int startDur) {
		this.startDur = startDur;
	}
	public int getEndDur() {
		return endDur;
	}
	public void setEndDur(int endDur) {
		this.endDur = endDur;
	}
	
	
}
