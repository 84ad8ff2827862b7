/*
 * Models one space as a plain bean: identifier, house number, a status code in is_station, area,
 * several rent prices kept as strings, and drawing data as a point list plus an Android Path and
 * Rect. Every field is set only through its setter and read through its getter, with no
 * validation. getColor is the one computed accessor: it derives the fill color from is_station and
 * writes it back into the color field. The selected flag can be set directly or flipped by toggle.
 */
package com.melvodor.client.android.entity;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;

import com.melvodor.client.android.widget.MyPoint;

import java.util.ArrayList;

public class SpaceEntity{
	private String id;
	private String houseno;
	/**
	 * Status code that getColor compares against the strings "0" to "3"; any other value leaves
	 * the color field untouched.
	 */
	private String is_station;
	private String rent_type;
	private int color;
	/**
	 * Selection flag, false on construction; both toggle and setSelected change it.
	 */
	private boolean selected;
	/**
	 * Outline vertices; path and rect are stored separately and are not rebuilt from this list
	 * when setPoints replaces it.
	 */
	private ArrayList<MyPoint> points;
	private String spaceArea;
	/**
	 * All prices stay as strings, so no parsing or number formatting happens here and callers must
	 * convert them.
	 */
	private String price;
	private String longRentHousePrice;
	private String longRentHousePriceWithHatch;
	private String longRentHousetypePrice;
	private String longRentHousetypePriceWithHatch;
	private String shortRentHousePrice;
	private String shortRentHousetypePrice;
	private String price_unit;
	private String typename;
	private String lattices;
	private Path path;
	private Rect rect;
	private String room_status;
	private String housetype;
	public String getRent_type() {
		return rent_type;
	}
	public void setRent_type(String rent_type) {
		this.rent_type = rent_type;
	}
	public String getLongRentHousePrice() {
		return longRentHousePrice;
	}
	public void setLongRentHousePrice(String longRentHousePrice) {
		this.longRentHousePrice = longRentHousePrice;
	}
	public String getLongRentHousePriceWithHatch() {
		return longRentHousePriceWithHatch;
	}
	public void setLongRentHousePriceWithHatch(String longRentHousePriceWithHatch) {
		this.longRentHousePriceWithHatch = longRentHousePriceWithHatch;
	}
	public String getLongRentHousetypePrice() {
		return longRentHousetypePrice;
	}
	public void setLongRentHousetypePrice(String longRentHousetypePrice) {
		this.longRentHousetypePrice = longRentHousetypePrice;
	}
	public String getLongRentHousetypePriceWithHatch() {
		return longRentHousetypePriceWithHatch;
	}
	public void setLongRentHousetypePriceWithHatch(
			String longRentHousetypePriceWithHatch) {
		this.longRentHousetypePriceWithHatch = longRentHousetypePriceWithHatch;
	}
	public String getShortRentHousePrice() {
		return shortRentHousePrice;
	}
	public void setShortRentHousePrice(String shortRentHousePrice) {
		this.shortRentHousePrice = shortRentHousePrice;
	}
	public String getShortRentHousetypePrice() {
		return shortRentHousetypePrice;
	}
	public void setShortRentHousetypePrice(String shortRentHousetypePrice) {
		this.shortRentHousetypePrice = shortRentHousetypePrice;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getPrice_unit() {
		return price_unit;
	}
	public void setPrice_unit(String price_unit) {
		this.price_unit = price_unit;
	}
	public String getRoom_status() {
		return room_status;
	}
	public void setRoom_status(String room_status) {
		this.room_status = room_status;
	}
	public String getHousetype() {
		return housetype;
	}
	public void setHousetype(String housetype) {
		this.housetype = housetype;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * Recomputes color on each call from is_station: "0" gives Color.WHITE, and "1", "2" and "3"
	 * each parse a fixed hex string with Color.parseColor, overwriting any value passed to
	 * setColor. For any other code the field is returned as last stored, which is 0 if it was
	 * never set. is_station must be non-null, since equals is called on it.
	 */
	public int getColor() {
		if(this.is_station.equals("0")){
			color = Color.WHITE;
		}else if(this.is_station.equals("1")){
			color = Color.parseColor("#4cb050");
		}else if(this.is_station.equals("2")){
			color = Color.parseColor("#ff7800");
		}else if(this.is_station.equals("3")){
			color = Color.parseColor("#a0a0a0");
		}
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public ArrayList<MyPoint> getPoints() {
		return points;
	}
	public void setPoints(ArrayList<MyPoint> points) {
		this.points = points;
	}
	public String getHouseno() {
		return houseno;
	}
	/**
	 * Flips selected, so two calls in a row restore the original state.
	 */
	public void toggle(){
		selected = ! selected;
	}
	public void setHouseno(String houseno) {
		this.houseno = houseno;
	}
	public String getIs_station() {
		return is_station;
	}
	public void setIs_station(String is_station) {
		this.is_station = is_station;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Rect getRect() {
		return rect;
	}
	public void setRect(Rect rect) {
		this.rect = rect;
	}
	public Path getPath() {
		return path;
	}
	public void setPath(Path path) {
		this.path = path;
	}
	public String getLattices() {
		return lattices;
	}
	public void setLattices(String lattices) {
		this.lattices = lattices;
	}
	public String getSpaceArea() {
		return spaceArea;
	}
	public void setSpaceArea(String spaceArea) {
		this.spaceArea = spaceArea;
	}
	
}
