/*
 * Plain holder for one order's id, message, status, date and amount strings, with only getters and
 * setters.
 */
package com.prirenia.gnc;

public class Itemoforder {

	private String order_id;
	private String message;
	private String status;
	String datehold;
	private String amounthold;

	public String getOrder_id() {
		return order_id;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getDate() {
		return datehold;
	}

	public void setDate(String dates) {
		this.datehold = dates;
	}

	public String getAmount() {
		return amounthold;
	}

	public void setAmount(String amount) {
		this.amounthold = amount;
	}

	/**
	 * Puts the date and amount on two lines; for example, date "d" and amount "250" give "d\n250",
	 * and a field that was never set prints as "null".
	 */
	@Override
	public String toString() {

		return datehold + "\n" + amounthold;
	}

}
