/*
 * Holds a row's position and label; only the label has a getter.
 */
package com.prirenia.gnc;

/**
 * One entry of the home list: its position and its label.
 */
public class itemsofrow {

	private int position;
	private String text;

	public itemsofrow(int position, String text) {
		this.position = position;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
