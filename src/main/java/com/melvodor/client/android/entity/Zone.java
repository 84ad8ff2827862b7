/*
 * Represents a zone in a tree: each node stores its code, parent code, level, city name and child
 * list, all as public fields that are also reachable through accessors. getLetter lazily derives
 * and caches an uppercase index letter from the city name, and toString returns the city name. Two
 * nested types wrap a list of Zone objects and carry a city name.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;
import com.melvodor.client.android.base.WrapListEvent;
import com.melvodor.client.android.util.ChineseCharToEn;
import com.melvodor.client.android.util.StringUtil;

import java.util.List;
import java.util.Locale;

public class Zone extends BaseEvent {
	private static final long serialVersionUID = 2389775645677101834L;
	public List<Zone> child_list;
	public String parent_code;
	public String zone_level;
	public String zone_code;
	public String cityName;
	public String id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getZone_level() {
		return zone_level;
	}
	public void setZone_level(String zone_level) {
		this.zone_level = zone_level;
	}
	public String getParent_code() {
		return parent_code;
	}
	public void setParent_code(String parent_code) {
		this.parent_code = parent_code;
	}
	public List<Zone> getChild_list() {
		return child_list;
	}
	public void setChild_list(List<Zone> child_list) {
		this.child_list = child_list;
	}
	public String getZone_code() {
		return zone_code;
	}
	public void setZone_code(String zone_code) {
		this.zone_code = zone_code;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public boolean isFirst() {
		return isFirst;
	}
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	/**
	 * Returns the cached letter when StringUtil reports it non-empty; otherwise it returns null if
	 * cityName is empty, or else computes the first letter of cityName with ChineseCharToEn,
	 * uppercases it in the default locale and stores it so later calls reuse it. setLetter can
	 * replace the cached value.
	 */
	public String getLetter() {
		if(StringUtil.isNotEmpty(letter)){
			return letter;
		}else {
			if(StringUtil.isEmpty(cityName)){
				return null;
			}else{
				letter = ChineseCharToEn.getFirstLetter(cityName).toUpperCase(Locale.getDefault());
				return letter;
			}
		}
		
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public boolean isFirst;
	public String letter;
	public static class ZoneWrapList extends WrapListEvent<Zone>{}
	public static class ZoneUpdateEvent{
		public String cityName;
	}
	@Override
	public String toString() {
		return cityName;
	}
	
}
