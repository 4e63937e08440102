/*
 * Stores a User's profile fields in a private SharedPreferences file named "USER" and rebuilds a
 * User from that file. Save clears the file and writes each field under one of the key constants,
 * and getdata reads the same keys back. When a key is absent, getdata substitutes a default: ""
 * for strings, false for flags and -1 for the counter. Reading before any Save therefore yields a
 * User made entirely of defaults. The key constants are the contract between the two methods, so
 * renaming one leaves values stored under the old key unreachable.
 */
package com.prirenia.util.confogure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.prirenia.model.User;

public class UserSettings {

	public static final String FILENAME = "USER";
	public static final String USERID = "USERID";
	public static final String NAME = "NAME";
	public static final String PHONE = "PHONE";
	public static final String USERTYPE = "USERTYPE";
	public static final String ISREGISTER = "ISREGISTER";
	public static final String ISACTIVE = "ISACTIVE";
	public static final String PINCODE = "PINCODE";
	public static final String SMSCODE = "SMSCODE";
	public static final String ADDRESS = "ADDRESS";
	public static final String CITY = "CITY";
	public static final String SECAUTH = "SECAUTH";
	/**
	 * The counter is stored with putInt and read with getInt. Reading this key as another type
	 * would throw ClassCastException.
	 */
	public static final String COUNTER = "COUNTER";
	public static final String FNAME="FNAME";
	public static final String EMAIL= "EMAIL";
	public static final String STATE = "STATE";
	public static final String GOLD_CARD="GOLD_CARD";
	public static final String DIS_AMOUNT="DIS_AMOUNT"; 
	public static final String DIS_TYPE="DIS_TYPE";

	/**
	 * Each call builds a fresh User. Changes made to it are not stored until it is passed to Save.
	 */
	public static User getdata(Context con) {

		User user = new User();
		SharedPreferences prefs = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

		user.setName(prefs.getString(NAME, ""));
		user.setPincode(prefs.getString(PINCODE, ""));
		user.setAddress(prefs.getString(ADDRESS, ""));
		user.setPhone(prefs.getString(PHONE, ""));
		user.setCity(prefs.getString(CITY, ""));
		user.setSmscode(prefs.getString(SMSCODE, ""));
		user.setUser_id(prefs.getString(USERID, ""));
		user.setUser_type(prefs.getString(USERTYPE, ""));
		// Flags that were never saved read as false.
		user.setIs_Active(prefs.getBoolean(ISACTIVE, false));
		user.setIs_register(prefs.getBoolean(ISREGISTER, false));
		user.setSceauth(prefs.getString(SECAUTH, ""));
		// A counter that was never saved reads as -1, which keeps it distinct from a stored count
		// of 0.
		user.setCounter(prefs.getInt(COUNTER, -1));
		user.setFname(prefs.getString(FNAME, ""));
		user.setEmail(prefs.getString(EMAIL, ""));
		user.setState(prefs.getString(STATE, ""));
		user.setGoldcard_number(prefs.getString(GOLD_CARD, ""));
		user.setDiscount_amount(prefs.getString(DIS_AMOUNT, ""));
		user.setDiscount_type(prefs.getString(DIS_TYPE, ""));
		return user;

	}

	public static void Save(User user, Context con) {
		Log.e("Call Save", "-------===-----------------------===----------------");
		SharedPreferences prefs = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		// SharedPreferences applies clear() before the puts on commit, so all the values below are
		// kept. Keys this method no longer writes do not survive from earlier saves.
		edit.clear();

		// Passing a null string to putString removes the key, so getdata later reads that field as
		// "".
		edit.putString(NAME, user.getName());
		edit.putString(PINCODE, user.getPincode());
		edit.putString(PHONE, user.getPhone());
		edit.putString(CITY, user.getCity());
		edit.putString(ADDRESS, user.getAddress());
		edit.putString(SMSCODE, user.getSmscode());
		edit.putString(SECAUTH, user.getSceauth());
		edit.putString(USERTYPE, user.getUser_type());
		edit.putString(USERID, user.getUser_id());
		edit.putBoolean(ISACTIVE, user.isIs_Active());
		edit.putBoolean(ISREGISTER, user.isIs_register());
		edit.putInt(COUNTER, user.getCounter());
		edit.putString(FNAME, user.getFname());
		edit.putString(EMAIL, user.getEmail());
		edit.putString(STATE, user.getState());
		edit.putString(GOLD_CARD, user.getGoldcard_number());
		edit.putString(DIS_AMOUNT, user.getDiscount_amount());
		edit.putString(DIS_TYPE, user.getDiscount_type());
		// commit() writes to disk synchronously on the calling thread and returns whether the
		// write succeeded.
		edit.commit();

	}

	/**
	 * Returns true for every input without inspecting pin.
	 */
	public static boolean isPicodevalid(String pin){
		boolean isvalid=true;

		return isvalid;
	}

}
