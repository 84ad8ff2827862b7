package com.melvodor.client.android.entity;

/**
 * One @mention or link found in a feed's text: where it starts and ends, the raw match and
 * what it shows. type 1 is a member mention, 2 a link.
 */
public class AtEntity implements Comparable<AtEntity> {
	private int start;
	private int end;
	private int type;
	private String str;
	private String text;
	private String id;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Orders the matches by where they start in the text.
	 */
	@Override
	public int compareTo(AtEntity another) {
		return start < another.start ? -1 : start > another.start ? 1 : 0;
	}
}
