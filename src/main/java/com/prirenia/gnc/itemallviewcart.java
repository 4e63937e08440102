/*
 * Plain holder for one cart row: six strings for name, quantity, comp, MRP tag, cost and total
 * quantity, plus four ints, each with a getter and setter whose names differ from the field names.
 * The fields are public, so direct writes and setters change the same value. Nothing is validated;
 * unset strings stay null and unset ints stay 0.
 */
package com.prirenia.gnc;

public class itemallviewcart {

	public String name_of_med;
	public String quant_of_med;
	public String comp_of_med;
	public String mrptag;
	public String cost_of_med;
	public String tot_quant_req_us;
	/**
	 * These ints are stored and returned exactly as given; nothing in this class reads or
	 * interprets them.
	 */
	public int cancl;
	public int med_img, uparr, downarr;

	public String getnmeofmed() {
		return name_of_med;
	}

	public void setnmeofmed(String name) {
		name_of_med = name;
	}

	public String getquantityofmed() {
		return quant_of_med;
	}

	public void setquanityofmed(String quantity) {
		quant_of_med = quantity;
	}

	public String getcomp() {
		return comp_of_med;
	}

	public void setcomp(String comp) {
		comp_of_med = comp;
	}

	public String getmrptag() {
		return mrptag;
	}

	public void setmrptag(String mrpTag) {
		mrptag = mrpTag;
	}

	public String getcostofmed() {
		return cost_of_med;
	}

	public void setcostofmed(String cost) {
		cost_of_med = cost;
	}

	public String gettotquant() {
		return tot_quant_req_us;
	}

	public void settotquant(String totalQuantity) {
		tot_quant_req_us = totalQuantity;
	}

	public int getcancelbutton() {
		return cancl;
	}

	public void setcancelbutton(int cancel) {
		cancl = cancel;
	}

	public int getmedimg() {
		return med_img;
	}

	public void setmedimg(int medImg) {
		med_img = medImg;
	}

	public int getuparrow() {
		return uparr;
	}

	public void setuparrow(int upArrow) {
		uparr = upArrow;
	}

	public int getdownarrow() {
		return downarr;
	}

	public void setdownarrow(int downArrow) {
		downarr = downArrow;
	}

}
