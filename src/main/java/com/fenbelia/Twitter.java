/*
 * A serializable ArrayList of Tweet objects that adds no behaviour of its own.
 */
package com.fenbelia;

import java.util.ArrayList;

public class Twitter extends ArrayList<Tweet> {
	private static final long serialVersionUID = 1L;
	
	public Twitter(){}
}
