/*
 * Plain holder of five text fields, with getters and setters and no checks or conversions.
 */
package com.prirenia.model;

/**
 * One row of the Storelist table.
 */
public class Store {

	/**
	 * Every field is a String, including code and phone, so values such as leading zeros are kept
	 * exactly as stored.
	 */
	private String store_code, store_name, zone, phone, address;

	public String getStore_code() {
		return store_code;
	}

	public void setStore_code(String store_code) {
		this.store_code = store_code;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
