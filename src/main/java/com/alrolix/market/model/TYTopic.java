/*
 * Plain holder of one topic's id, name and icon URL.
 */
package com.alrolix.market.model;

public class TYTopic {
	public int id;
	public String name;
	public String newimgiconUrl;
}
