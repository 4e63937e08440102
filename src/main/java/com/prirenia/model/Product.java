/*
 * Holds one product as a handful of text fields, two ints and ten string lists. The list setters
 * append to their list instead of replacing it, so calling one twice leaves two entries. The list
 * getters hand back the live list, so a caller's changes alter the product itself. toString joins
 * most of the fields into one line each.
 */
package com.prirenia.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {
	
	/**
	 * The fixed value lets serialized products be read back after compatible changes; it only
	 * needs changing when old stored forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Price and stock are kept as text exactly as given and are never parsed here, so callers must
	 * convert them before doing any arithmetic.
	 */
	private String product_id,product_name,produt_price,stock_status,product_stock,sku_item_id,product_image;
	
	private int butt_img;
	private int quantity;
 
	
	/**
	 * Each list is created along with the object and no setter replaces it, so these getters never
	 * return null and the add calls never hit a null list.
	 */
	private ArrayList<String> generic_name = new ArrayList<String>();
	private ArrayList<String> product_categry_name = new ArrayList<String>();
	private ArrayList<String> product_categry_slug = new ArrayList<String>();
	private ArrayList<String> product_types = new ArrayList<String>();
	private ArrayList<String> medicine_types = new ArrayList<String>();
	private ArrayList<String> product_contents = new ArrayList<String>();
	private ArrayList<String> packagingtypes = new ArrayList<String>();
	private ArrayList<String> packagingquantity = new ArrayList<String>();
	private ArrayList<String> manufacturer = new ArrayList<String>();
	private ArrayList<String> overthecounter = new ArrayList<String>();
		


	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProdut_price() {
		return produt_price;
	}

	public void setProdut_price(String produt_price) {
		this.produt_price = produt_price;
	}


	public String getStock_status() {
		return stock_status;
	}


	public void setStock_status(String stock_status) {
		this.stock_status = stock_status;
	}


	public String getProduct_stock() {
		return product_stock;
	}


	public void setProduct_stock(String product_stock) {
		this.product_stock = product_stock;
	}

	

	
	/**
	 * @return the categories
	 */
	
	public ArrayList<String> getProduct_categry_name() {
		return product_categry_name;
	}

	/**
	 * Adds to the list rather than overwriting it: calling with "A" and then "B" gives [A, B], and
	 * duplicates are kept.
	 */
	public void setProduct_categry_name(String product_categry_name) {
		this.product_categry_name.add(product_categry_name);
	}

	
	public ArrayList<String> getProduct_categry_slug() {
		return product_categry_slug;
	}

	public void setProduct_categry_slug(String product_categry_slug) {
		this.product_categry_slug.add(product_categry_slug);
	}

	

	public ArrayList<String> getProduct_types() {
		return product_types;
	}


	public void setProduct_types(String product_types) {
		this.product_types.add(product_types);
	}	
	
	/**
	 * Reads butt_img, which is 0 until setButtonImage is called.
	 */
	public int getButtonImage() {

		return this.butt_img;
	}

	public void setButtonImage(int img) {

		this.butt_img = img;
	}


	public ArrayList<String> getMedicine_types() {
		return medicine_types;
	}


	public void setMedicine_types(String medicine_types) {
		this.medicine_types.add(medicine_types);
	}


	
	public ArrayList<String> getProduct_contents() {
		return product_contents;
	}


	public void setProduct_contents(String product_contents) {
		this.product_contents.add(product_contents);
	}


	public ArrayList<String> getPackagingtypes() {
		return packagingtypes;
	}


	public void setPackagingtypes(String packagingtypes) {
		this.packagingtypes.add(packagingtypes);
	}
	
	public ArrayList<String> getPackagingquantity() {
		return packagingquantity;
	}


	public void setPackagingquantity(String packagingquantity) {
		this.packagingquantity.add(packagingquantity);
	}


	public ArrayList<String> getmanufacturer() {
		return manufacturer;
	}


	public void setmanufacturer(String manufacturer) {
		this.manufacturer.add(manufacturer);
	}
	

	public ArrayList<String> getoverthecounter() {
		return overthecounter;
	}
	
	public void setoverthecounter(String overthecounter) {
		this.overthecounter.add(overthecounter);
	}
	
	/**
	 * Defaults to 0; the setter stores any int, including negatives, without checking.
	 */
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quant) {
		quantity = quant;
	}
	
	
	/**
	 * Writes fourteen values separated by newlines, with lists shown as [a, b] and unset text
	 * fields shown as "null". generic_name, sku_item_id, product_image, butt_img and quantity are
	 * left out.
	 */
	public String toString() {
		return new StringBuilder().append(product_id).append("\n")
				.append(product_name).append("\n")
				.append(product_stock).append("\n")
				.append(produt_price).append("\n")
				.append(stock_status).append("\n")
				.append(medicine_types).append("\n")
				.append(packagingquantity).append("\n")
				.append(packagingtypes).append("\n")
				.append(product_categry_name).append("\n")
				.append(product_categry_slug).append("\n")
				.append(product_contents).append("\n")
				.append(product_types).append("\n")
				.append(manufacturer).append("\n")
				.append(overthecounter).toString();
				
	}


	public ArrayList<String> getGeneric_name() {
		return generic_name;
	}


	/**
	 * Appends like the other list setters, so one product can hold several generic names.
	 */
	public void setGeneric_name(String generic_name) {
		this.generic_name.add(generic_name);
	}


	public String getSku_item_id() {
		return sku_item_id;
	}


	public void setSku_item_id(String sku_item_id) {
		this.sku_item_id = sku_item_id;
	}


	public String getProduct_image() {
		return product_image;
	}


	public void setProduct_image(String product_image) {
		this.product_image = product_image;
	}



	
	
	
}
