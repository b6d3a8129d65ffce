/*
 * Serializable wrapper that carries an array of BaseStreamItem as one object; the constructor
 * keeps the array reference it receives.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

public class BaseStreamItemHolder implements Serializable {
	private static final long serialVersionUID = -8573251845764640147L;
	public BaseStreamItem[] items;

	public BaseStreamItemHolder(BaseStreamItem[] items) {
		super();
		this.items = items;
	}
}
