/*
 * Holds six text values, each behind a plain getter and setter with no checks or conversion. Every
 * field starts as null and stays null until its setter is called.
 */
package com.prirenia.model;

public class Errorcheck  
{
	/**
	 * Nothing in this class fills or reads these fields, so the code that builds an Errorcheck
	 * decides which ones are set.
	 */
	private String empty_message,user_id,errors,empty_user_login,error_data,auth_secreac;

	public String getEmpty_message() {
		return empty_message;
	}

	public void setEmpty_message(String empty_message) {
		this.empty_message = empty_message;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getErrors() {
		return errors;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}

	public String getEmpty_user_login() {
		return empty_user_login;
	}

	public void setEmpty_user_login(String empty_user_login) {
		this.empty_user_login = empty_user_login;
	}

	public String getError_data() {
		return error_data;
	}

	public void setError_data(String error_data) {
		this.error_data = error_data;
	}

	public String getAuth_secreac() {
		return auth_secreac;
	}

	public void setAuth_secreac(String auth_secreac) {
		this.auth_secreac = auth_secreac;
	}	
	
}
