/*
 * Pairs a key with a display text; toString returns the text for adapters to show.
 */
package com.ralsadex.pedidosmovilesrest;

public class RegSpinner {
	public String key;
	public String value;
	@Override
	public String toString() {
		return this.value;
	}
	public RegSpinner(String value, String key) {
		super();
		this.value = value;
		this.key = key;
	}

}
