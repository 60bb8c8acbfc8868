/*
 * Plain holder of one category's id, name, icon URL and type.
 */
package com.alrolix.market.model;

public class Category {
	public int id;
	public String name;
	public String iconUrl;
	public int type;
}
