/*
 * Holds the person's profile, status flags and a counter as plain fields. Screens load it from
 * UserSettings, change it and save it back. Nothing here validates or converts a value.
 */
package com.prirenia.model;

/**
 * The app's one user, saved field by field through UserSettings.
 */
public class User {

	/**
	 * All text fields, including pincode and the discount values, start as null and stay text.
	 * loginpage sets user_type to "customer" and guests are saved with "guest". ViewCart compares
	 * the type with guest ignoring case.
	 */
	private String name, fname, phone, email, address, city, state, pincode, goldcard_number, user_id, user_type, sceauth, smscode, discount_amount, discount_type;
	/**
	 * Both flags start false. ViewCart lets a registered user order. The tests show registration
	 * setting is_register, and the SMS code step setting is_Active.
	 */
	private boolean is_Active, is_register;
	private int counter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPincode() {
		return pincode;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public String getGoldcard_number() {
		return goldcard_number;
	}

	public void setGoldcard_number(String goldcard_number) {
		this.goldcard_number = goldcard_number;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getSceauth() {
		return sceauth;
	}

	public void setSceauth(String sceauth) {
		this.sceauth = sceauth;
	}

	public String getSmscode() {
		return smscode;
	}

	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}

	public String getDiscount_amount() {
		return discount_amount;
	}

	public void setDiscount_amount(String discount_amount) {
		this.discount_amount = discount_amount;
	}

	public String getDiscount_type() {
		return discount_type;
	}

	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}

	public boolean isIs_Active() {
		return is_Active;
	}

	public void setIs_Active(boolean is_Active) {
		this.is_Active = is_Active;
	}

	public boolean isIs_register() {
		return is_register;
	}

	public void setIs_register(boolean is_register) {
		this.is_register = is_register;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

}
