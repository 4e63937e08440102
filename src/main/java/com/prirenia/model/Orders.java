/*
 * Plain text holder for one order header, filled by ViewCart before DataHelper stores it.
 */
package com.prirenia.model;

/**
 * An order's header: id, date and amount, as text.
 */
public class Orders {

	/**
	 * All three values stay text. ViewCart writes the date as yyyy-MM-dd HH:mm:ss and the total as
	 * the amount string it received.
	 */
	private String order_id, order_date, order_total;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public String getOrder_total() {
		return order_total;
	}

	public void setOrder_total(String order_total) {
		this.order_total = order_total;
	}

}
