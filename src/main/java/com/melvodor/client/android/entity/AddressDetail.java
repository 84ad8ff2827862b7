/*
 * Holds one address as plain strings: the contact, each region level from province down to street
 * as a name paired with its id, the free-text detail and a default flag. Getters and setters only
 * copy fields and check nothing. A level's name and its id are separate fields, and setting one
 * leaves the other as it was, so code that changes a region must set both to keep them matching.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * A saved delivery address. It travels between screens as a Serializable extra.
 */
public class AddressDetail implements Serializable {
	/**
	 * There is no setter for id, so nothing in this class assigns it; it is only read through
	 * getId.
	 */
	private String id;
	private String contact_name;
	private String contact_number;
	private String address_province;
	private String address_province_id;
	private String address_city;
	private String address_city_id;
	private String address_district;
	private String address_district_id;
	private String address_street;
	private String address_street_id;
	private String address_detail;
	/**
	 * Like id, this flag has a getter but no setter, and it is a String rather than a number or
	 * boolean, so any test of it must compare strings.
	 */
	private String is_default_address; //1 是默认地址

	public String getId() {
		return id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_number() {
		return contact_number;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public String getAddress_province() {
		return address_province;
	}

	public void setAddress_province(String address_province) {
		this.address_province = address_province;
	}

	public String getAddress_province_id() {
		return address_province_id;
	}

	public void setAddress_province_id(String address_province_id) {
		this.address_province_id = address_province_id;
	}

	public String getAddress_city() {
		return address_city;
	}

	public void setAddress_city(String address_city) {
		this.address_city = address_city;
	}

	public String getAddress_city_id() {
		return address_city_id;
	}

	public void setAddress_city_id(String address_city_id) {
		this.address_city_id = address_city_id;
	}

	public String getAddress_district() {
		return address_district;
	}

	public void setAddress_district(String address_district) {
		this.address_district = address_district;
	}

	public String getAddress_district_id() {
		return address_district_id;
	}

	public void setAddress_district_id(String address_district_id) {
		this.address_district_id = address_district_id;
	}

	public String getAddress_street() {
		return address_street;
	}

	public void setAddress_street(String address_street) {
		this.address_street = address_street;
	}

	public String getAddress_street_id() {
		return address_street_id;
	}

	public void setAddress_street_id(String address_street_id) {
		this.address_street_id = address_street_id;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	/**
	 * Returns the flag exactly as stored, which may be null if it was never filled, so compare
	 * with a constant on the left, such as "1".equals(value).
	 */
	public String getIs_default_address() {
		return is_default_address;
	}
}
