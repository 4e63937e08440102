/*
 * Plain holder of two strings, the id and the URL, with unchecked setters.
 */
package com.prirenia.model;

/**
 * One slide of the offer of the day: the product id and its image URL.
 */
public class DealsModel {

	private String id, url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
