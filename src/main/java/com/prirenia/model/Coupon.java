package com.prirenia.model;

import java.io.Serializable;

/**
 * Plain holder filled by CouponTask; the two amounts are kept as doubles, the expiry date stays as
 * text exactly as received, and the id is read as a number and kept as its text.
 */
public class Coupon implements Serializable
{
	String coupon_id,coupon_code,discount_type,expiry_date;
	double coupon_amount,minimum_amount;

	public String getCoupon_code() {
		return coupon_code;
	}
	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}
	
	public String getDiscount_type() {
		return discount_type;
	}
	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}
	
	public double getCoupon_amount() {
		return coupon_amount;
	}
	public void setCoupon_amount(double coupon_amount) {
		this.coupon_amount = coupon_amount;
	}
	
	public String getExpiry_date() {
		return expiry_date;
	}
	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}
	
	public double getMinimum_amount() {
		return minimum_amount;
	}
	public void setMinimum_amount(double minimum_amount) {
		this.minimum_amount = minimum_amount;
	}
	public String getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
}
