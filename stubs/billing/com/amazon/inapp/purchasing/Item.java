/*
 * Stand-in for Amazon's in-app purchasing API v1 (Item: an item's data from the store), which can't
 * be had here. Written for this project from its callers; not the library's code.
 */
package com.amazon.inapp.purchasing;

public class Item {

	private final String price;

	Item(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
