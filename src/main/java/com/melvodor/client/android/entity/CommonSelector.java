/*
 * A tree node with an id and a name; its child nodes, of the same type, sit in the ArrayList named
 * map, which is a list and not a Map.
 */
package com.melvodor.client.android.entity;

import java.util.ArrayList;

public class CommonSelector {
	public String id;
	public String name;
	public ArrayList<CommonSelector> map;
}
